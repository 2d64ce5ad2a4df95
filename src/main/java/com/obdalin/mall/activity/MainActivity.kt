/*
 * Hosts a two-page ViewPager, mall first and personal page second, kept in step with two radio
 * buttons that switch pages on click and get checked on swipe. onCreate starts location updates,
 * requests an upgrade check, builds the fragments and adapter, then registers with EventBus.
 * Broadcast string messages can then refresh either fragment or jump back to the mall page until
 * onDestroy unregisters.
 */
package com.obdalin.mall.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import com.obdalin.mall.R
import com.obdalin.mall.adapter.MyViewPagerAdapter
import com.obdalin.mall.base.BaseActivity
import com.obdalin.mall.base.MyApplication
import com.obdalin.mall.fragment.MallFragment
import com.obdalin.mall.fragment.MyFragment
import com.obdalin.mall.model.CheckNoUpdateBean
import com.obdalin.mall.model.CheckUpgradeBean
import com.obdalin.mall.model.eventbus.BaseEventBusBean
import com.obdalin.mall.net.api.CheckUpgrade
import com.obdalin.mall.net.base.CheckUpdateCallBack
import com.obdalin.mall.utils.LocationUtil
import com.obdalin.mall.utils.UpdateManager
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class MainActivity : BaseActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {
    private var mMyFragment: MyFragment? = null
    private var mMallFragment: MallFragment? = null
    private var mFragmentList: ArrayList<Fragment>? = null
    private var mViewPagerAdapter: MyViewPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocationUtil.getInstance(MyApplication.getGlobalContextContext()).startLocation()
        checkUpdate()
        InitView()
        EventBus.getDefault().register(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Page indexes follow the order fragments are added in addFragment: mall is 0, my is
            // 1.
            R.id.rb_mall -> vp_main.currentItem = 0
            R.id.rb_my -> vp_main.currentItem = 1
        }
    }

    override fun setContentView(): Int = R.layout.activity_main

    override fun findViews() {}


    override fun setListensers() {
        rb_mall.setOnClickListener(this)
        rb_my.setOnClickListener(this)
        vp_main.addOnPageChangeListener(this)

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    /**
     * Mirrors onClick in reverse so a swipe also updates which radio button is checked.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> rb_mall.isChecked = true
            1 -> rb_my.isChecked = true
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * 添加Fragment
     */
    private fun addFragment() {
        if (null == mMallFragment) {
            mMallFragment = MallFragment()
        }
        if (null == mMyFragment) {
            mMyFragment = MyFragment()
        }
        // The list is built only once and its order fixes page positions, so adding a page means
        // updating onClick and onPageSelected too.
        if (null == mFragmentList) {
            mFragmentList = ArrayList()
            mFragmentList!!.add(mMallFragment!!)
            mFragmentList!!.add(mMyFragment!!)
        }
    }

    /**
     * 设置ViewPager
     */
    private fun setViewPager() {
        if (mViewPagerAdapter == null) {
            mViewPagerAdapter = MyViewPagerAdapter(supportFragmentManager,
                    mFragmentList)
            vp_main!!.adapter = mViewPagerAdapter
            // A limit of 3 exceeds the two pages, so both fragments keep their state while off
            // screen.
            vp_main.offscreenPageLimit = 3
        }
    }

    /**
     * 初始化
     */
    private fun InitView() {
        addFragment()
        setViewPager()
        // Checks the mall button at start and, through the click listener when it is attached,
        // shows page 0.
        rb_mall.performClick()
    }

    override fun onStop() {
        super.onStop()
    }

    @Subscribe
    fun onEventMainThread(event: BaseEventBusBean) {
        // Each message in the event is handled in order; unknown strings are ignored and refreshes
        // are skipped while a fragment is still null.
        for (item in event.msgs) {
            when (item) {
                "refresh_my_page_action" -> mMyFragment ?.refreshUserInfo()
                "refresh_home_action" -> mMallFragment?.getHomeData(false)
                "change_top_to_mall" -> vp_main.currentItem = 0
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the bus no longer holds this activity after
        // it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    private fun checkUpdate() {//进行检测更新
        // Sends an empty JSON body; a successful answer opens the update dialog with the download
        // link, notes and force flag, while onFailure does nothing, so failed checks pass
        // silently.
        CheckUpgrade(mContext).checkUpgrade(JSONObject(), object : CheckUpdateCallBack<CheckUpgradeBean>() {
            override fun onSuccess(checkUpgradeBean: CheckUpgradeBean) {
                UpdateManager(mContext, checkUpgradeBean.data.download_url, checkUpgradeBean.data.introduction, checkUpgradeBean.data.force_upgrade).showNoticeDialog()
            }

            override fun onFailure(url: String, errorType: Int, errorCode: Int, bean: CheckNoUpdateBean) {
            }
        })


    }
}
