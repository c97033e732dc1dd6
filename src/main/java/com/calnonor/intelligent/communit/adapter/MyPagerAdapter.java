/*
 * Supplies the three main tabs, home, messages and mine, to a view pager. The titles come from
 * string resources and their count sets the number of pages, and getItem maps positions 0 to 2 to
 * the three fragments. Fragments passed to the constructor may be null; each missing one is
 * created on first request and then kept in its field.
 */
package com.calnonor.intelligent.communit.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calnonor.intelligent.communit.fragment.HomeFragment;
import com.calnonor.intelligent.communit.fragment.MineFragment;
import com.calnonor.intelligent.communit.fragment.MsgFragment;
import com.calnonor.intelliproperty.R;

public class MyPagerAdapter extends FragmentPagerAdapter
{
    private String[] titles;

    private HomeFragment homeFragment;
    private MsgFragment msgFragment;
    private MineFragment mineFragment;

    public MyPagerAdapter(FragmentManager fm, Context context,
                          HomeFragment homeFragment, MsgFragment msgFragment,
                          MineFragment mineFragment)
    {
        super(fm);
        this.homeFragment = homeFragment;
        this.msgFragment = msgFragment;
        this.mineFragment = mineFragment;
        // The three titles fix getCount at 3 and give the page titles in the same order as the
        // positions in getItem.
        titles = new String[]{context.getString(R.string.tab_home),
                context.getString(R.string.tab_msg),
                context.getString(R.string.tab_mine)};
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return titles[position];
    }

    @Override
    public int getCount()
    {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Each case creates its fragment only when the field is still null and then keeps
        // returning that same instance.
        Fragment fragment = null;
        switch (position)
        {
            case 0:
                if (this.homeFragment == null)
                {
                    this.homeFragment = new HomeFragment();
                }
                fragment = homeFragment;
                break;
            case 1:
                if (this.msgFragment == null)
                {
                    this.msgFragment = new MsgFragment();
                }
                fragment = msgFragment;
                break;
            case 2:
                if (this.mineFragment == null)
                {
                    this.mineFragment = new MineFragment();
                }
                fragment = mineFragment;
                break;
            // Positions outside 0 to 2 return null.
            default:
                break;
        }
        return fragment;
    }
}
