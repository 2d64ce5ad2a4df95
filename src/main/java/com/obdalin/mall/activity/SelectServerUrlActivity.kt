/*
 * Lets the user pick a server base address from a spinner backed by the service string array.
 * Choosing an entry overwrites NetConstantValue.COMMONURI, opens MainActivity and closes this
 * screen, while the spinner's first automatic selection is skipped through isFirstSelect.
 */
package com.obdalin.mall.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.obdalin.mall.R
import com.obdalin.mall.base.BaseActivity
import com.obdalin.mall.constant.NetConstantValue
import kotlinx.android.synthetic.main.activity_select_server_url.*

class SelectServerUrlActivity: BaseActivity() {

    private var services: Array<String>? = null
    private var isFirstSelect = true

    override fun setContentView(): Int = R.layout.activity_select_server_url

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        services = resources.getStringArray(R.array.service)
    }

    override fun findViews() {
    }

    override fun setListensers() {
        sp_url.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // 忽略Spinner初始化时触发的首次选择
                if (!isFirstSelect){
                    // Position indexes the service array read in onCreate, so this assumes the
                    // spinner lists entries in the same order.
                    NetConstantValue.COMMONURI = services!![position]
                    gotoActivity(mContext, MainActivity::class.java, null)
                    backActivity()
                }
                isFirstSelect = false
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }


}
