/*
 * Hosts four tab fragments under a bottom navigation bar and shows a privacy dialog on launch
 * until the user agrees. onCreate builds the fragment list in menu order, reusing restored
 * instances, then sets a listener that maps each menu id to a list index for showFragment.
 * showFragment hides the visible fragment and adds or shows the chosen one in a single
 * transaction, and mCurrentFragment tracks which one is visible. Declining the dialog finishes the
 * activity.
 */
package com.solvivel.app

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.solvivel.app.fragment.DocumentFragment
import com.solvivel.app.fragment.IndexFragment
import com.solvivel.app.fragment.MineFragment
import com.solvivel.app.fragment.SearchFragment
import com.solvivel.app.utils.ConfigSharedPreferenceUitls
import com.solvivel.app.view.PrivacyPolicyDialog
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(){
    // Tab fragments in the same order as the bottom menu items; showFragment indexes this list by
    // positions 0 to 3.
    private val mFragmentList: ArrayList<Fragment> = ArrayList()
    // Fragment currently visible; null until a tab has been shown.
    private var mCurrentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // After a restore the fragment manager already holds the tabs that were added, with their
        // hidden state; those are reused so that no second copy is added.
        val restored = supportFragmentManager.fragments
        mFragmentList.add(restored.firstOrNull { it is IndexFragment } ?: IndexFragment())
        mFragmentList.add(restored.firstOrNull { it is DocumentFragment } ?: DocumentFragment())
        mFragmentList.add(restored.firstOrNull { it is SearchFragment } ?: SearchFragment())
        mFragmentList.add(restored.firstOrNull { it is MineFragment } ?: MineFragment())
        // On a fresh start no fragment is added yet, so this is null and the first menu item is
        // selected below.
        mCurrentFragment = mFragmentList.firstOrNull { it.isAdded && !it.isHidden }
        bottomNavigationView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.index_fragment -> { showFragment(0) }
                    R.id.document_fragment -> { showFragment(1) }
                    R.id.search_fragment ->{ showFragment(2) }
                    R.id.mine_fragment ->{ showFragment(3) }
                    else -> return false
                }
                // Returning true lets the bar mark the item as selected; an unknown id returns
                // false and leaves the selection as it was.
                return true
            }
        })
        // Selecting the first item fires the listener above, which shows IndexFragment. The
        // listener must therefore be set before this line. A restored tab stays selected and shown.
        if (mCurrentFragment == null) {
            bottomNavigationView.selectedItemId = bottomNavigationView.menu.getItem(0).itemId
        }
        showDialog()
    }

    private fun showFragment(position:Int){
        if(mFragmentList.size>0){
            val item = mFragmentList[position]
            // Reselecting the visible tab returns early, so no empty transaction is committed and
            // the fragment is never added twice.
            if (mCurrentFragment === item) {
                return
            }
            val transaction = supportFragmentManager.beginTransaction()
            if(mCurrentFragment!=null){
                transaction.hide(mCurrentFragment!!)
            }
            mCurrentFragment = item
            // A fragment is added to contentFrameLayout only on its first selection; later
            // selections just show it, so its view and state are kept.
            if (!item.isAdded) {
                transaction.add(R.id.contentFrameLayout,item)
            }else{
                transaction.show(item)
            }
            transaction.commit()
        }
    }

    //弹窗
    private fun showDialog(){
        // When this stored config reads true the dialog is skipped.
        val isFirstOpen: Boolean = ConfigSharedPreferenceUitls.getFloatFirstConfig(this@MainActivity)
        if (isFirstOpen) {
            return
        }
        val privacyPolicyDialog = PrivacyPolicyDialog(this)
        privacyPolicyDialog.setOnPrivacyClickListener(object : PrivacyPolicyDialog.OnPrivacyClickListener {
            override fun onCancel() {
                // Declining closes the activity, so the tabs are not usable without agreeing.
                this@MainActivity.finish()
            }
            override fun onAgree() {
                // Agreeing stores the config that the start of showDialog reads.
                ConfigSharedPreferenceUitls.saveFloatFirstConfig(this@MainActivity)
            }
        })
        privacyPolicyDialog.show()
    }
}
