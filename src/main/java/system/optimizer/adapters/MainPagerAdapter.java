/*
 * Supplies the seven fragments of the main swipe pager and keeps track of which ones are live. The
 * base FragmentStatePagerAdapter calls getItem only when it needs a new page; instantiateItem
 * records whatever fragment it actually returns, and destroyItem removes it again, so getFragment
 * reaches only pages that currently exist.
 */
package system.optimizer.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import system.optimizer.fragments.AppManagerFragment;
import system.optimizer.fragments.AppProblemsFragment;
import system.optimizer.fragments.BatterySaver;
import system.optimizer.fragments.CPUCooler;
import system.optimizer.fragments.DeviceInfoFragment;
import system.optimizer.fragments.JunkCleaner;
import system.optimizer.fragments.PhoneBooster;

/**
 * Adapter for the main navigation swipe pager
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds the fragments currently handed out by instantiateItem, keyed by page position, so
     * getFragment can reach a live page.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Returned by getCount; getItem builds pages only for positions 0 to 6 and returns null for
     * any other.
     */
    int pageCount;
    public MainPagerAdapter(FragmentManager fm,int pages) {
        super(fm);
        this.pageCount=pages;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before the base class tears the page down, so getFragment never
        // returns a destroyed fragment.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back a fragment restored from saved state instead of calling
        // getItem, so the returned instance is what gets stored.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, createdFragment);
        return createdFragment;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:return new PhoneBooster();
            case 1:return new BatterySaver();
            case 2:return new CPUCooler();
            case 3:return new JunkCleaner();
            case 4: return new AppProblemsFragment();
            case 5:return new AppManagerFragment();
            case 6:return new DeviceInfoFragment();
            default:return null;
        }
    }

    public Fragment getFragment(int position) {
        // Returns null for a position whose page is not currently instantiated.
        return fragments.get(position);
    }
}
