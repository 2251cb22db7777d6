/*
 * Maps a ViewPager position to a new fragment for that tab and builds a fresh one each time the
 * pager asks. Every position other than 1 or 2 falls through to the home fragment. getCount limits
 * the pager to three pages, positions 0 to 2.
 */
package solravo.voz;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solravo.voz.ContactFragment;
import com.solravo.voz.DialFragment;
import com.solravo.voz.HomeFragment;

/**
 * The three voz tabs in the order of the tabs in activity_voz: Inicio, Llamar, Contactos.
 */
public class VozSectionPagerAdapter extends FragmentPagerAdapter {

    public VozSectionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return DialFragment.newInstance();
            case 2:
                return ContactFragment.newInstance();
            default:
                return HomeFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
