package com.solvivel.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable

/**
 * Inflates getLayoutResId() as the fragment's view. Requests added to disposables are disposed
 * with the view, so no reply reaches a fragment whose view is gone.
 */
abstract class BaseFragment : Fragment() {
    protected val disposables = CompositeDisposable()

    abstract fun getLayoutResId(): Int

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }
}
