/*
 * Shows wallet transaction details as two swipeable pages, income and expenditure, each a
 * WalletDetailFragment. The amount_type extra picks the screen title and is passed unchanged to
 * both fragments, which differ only in is_income. Tab clicks and page swipes both go through
 * setTitleWallet. It recolours the tab labels, toggles the underline views and moves the
 * ViewPager, so the tab highlight and the page stay in step.
 */
package com.android.bike.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bike.profile.fragment.WalletDetailFragment;
import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.fragment.BaseFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包详情
 */
public class WalletDetailActivity extends BaseActivity {

    private LinearLayout ll_income;
    private LinearLayout ll_expenditure;
    private TextView tv_income;
    private TextView tv_expenditure;
    private View v_income;
    private View v_expenditure;

    private Fragment mIncomeFragment;
    private Fragment mExpenditureFragment;

    private ViewPager mViewPageView;
    private BaseFragmentAdapter mPageAdapter;
    /**
     * Read from the launching intent. Any value other than "0", including a missing extra, gives
     * the present title.
     */
    private String amount_type;//"0"充值，其他为赠送

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);

        amount_type = getIntent().getStringExtra("amount_type");
        if ("0".equals(amount_type)) {
            setTitle(R.string.detail_recharge);
        } else {
            setTitle(R.string.detail_present);
        }

        // initView must run before setListener and initData, which use the views it binds.
        initView();
        initUiHandler();
        setListener();

        initData();
    }

    /**
     * Initialize UI
     */
    private void initView() {
        ll_income = (LinearLayout) findViewById(R.id.ll_income);
        tv_income = (TextView) findViewById(R.id.tv_income);
        v_income = findViewById(R.id.v_income);

        ll_expenditure = (LinearLayout) findViewById(R.id.ll_expenditure);
        tv_expenditure = (TextView) findViewById(R.id.tv_expenditure);
        v_expenditure = findViewById(R.id.v_expenditure);

        mViewPageView = (ViewPager) findViewById(R.id.viewpage);
    }

    private void setListener() {
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalletDetailActivity.this.finish();
            }
        });

        ll_income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the call when the income page is already shown, so a repeat tap changes
                // nothing.
                if (mViewPageView.getCurrentItem() != 0) {
                    setTitleWallet(0);
                }
            }
        });

        ll_expenditure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mViewPageView.getCurrentItem() != 1) {
                    setTitleWallet(1);
                }
            }
        });

        // A swipe moves the tab highlight with the page.
        mViewPageView.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitleWallet(position);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        List<String> tags = new ArrayList<>();
        tags.add("收入");
        tags.add("支出");

        // The fragment order must match the tags order. It must also match setTitleWallet, which
        // treats index 0 as income and 1 as expenditure.
        List<Fragment> fragments = new ArrayList<>();
        mIncomeFragment = WalletDetailFragment.newInstance();
        Bundle bundleIncome = new Bundle();
        // is_income "1" marks the income page and "0" the expenditure page; both pages carry the
        // same amount_type.
        bundleIncome.putString("is_income", "1");
        bundleIncome.putString("amount_type", amount_type);
        mIncomeFragment.setArguments(bundleIncome);
        fragments.add(mIncomeFragment);

        mExpenditureFragment = WalletDetailFragment.newInstance();
        Bundle bundleExpenditure = new Bundle();
        bundleExpenditure.putString("is_income", "0");
        bundleExpenditure.putString("amount_type", amount_type);
        mExpenditureFragment.setArguments(bundleExpenditure);
        fragments.add(mExpenditureFragment);

        mPageAdapter = new BaseFragmentAdapter(tags, fragments, getSupportFragmentManager());
        mViewPageView.setAdapter(mPageAdapter);
        mViewPageView.setCurrentItem(0);
        // A limit of 2 covers both pages, so neither fragment is destroyed while the other is
        // shown.
        mViewPageView.setOffscreenPageLimit(2);
    }

    /**
     * Set tab state
     * @param index index
     */
    private void setTitleWallet(int index) {
        // Both tabs are first reset to grey with hidden underlines; then only the chosen one is
        // made red and shown. Any index other than 0 highlights expenditure.
        tv_income.setTextColor(Color.parseColor("#8f8f8f"));
        tv_expenditure.setTextColor(Color.parseColor("#8f8f8f"));
        v_income.setVisibility(View.INVISIBLE);
        v_expenditure.setVisibility(View.INVISIBLE);
        if (index == 0) {
            tv_income.setTextColor(Color.parseColor("#e50c0c"));
            v_income.setVisibility(View.VISIBLE);
        } else {
            tv_expenditure.setTextColor(Color.parseColor("#e50c0c"));
            v_expenditure.setVisibility(View.VISIBLE);
        }
        // Lets a tab click switch the page; after a swipe the pager is already on this index.
        mViewPageView.setCurrentItem(index);
    }

    @Override
    protected void callBackUiThread(Message msg) {
        // Only codes -2, -1 and 1 are handled, each with a toast; other codes are ignored.
        switch (msg.what) {
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
