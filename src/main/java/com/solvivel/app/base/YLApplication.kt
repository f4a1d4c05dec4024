package com.solvivel.app.base

import android.app.Application

class YLApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private var app: YLApplication? = null

        /**
         * The running application, set in onCreate; ApiNetManager reads the saved vk through it.
         */
        fun getInstance(): YLApplication? {
            return app
        }
    }
}
