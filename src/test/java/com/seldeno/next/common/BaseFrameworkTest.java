/*
 * Checks shared framework pieces under Robolectric. The launcher intent must resolve to
 * MainActivity with its countdown view. RxBus and RxManager must deliver posts by tag on the main
 * looper until a manager is cleared. TUtil must build generic type arguments by reflection.
 * TimeUtil.isNextDay must answer true once per day for each preference key. The tests share only
 * the RxBus singleton and preferences.
 */
package com.seldeno.next.common;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.seldeno.next.common.baserx.RxBus;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonutils.TUtil;
import com.seldeno.next.common.commonutils.TimeUtil;
import com.seldeno.next.news.NewsParentFragment;
import com.seldeno.next.search.searcher.server.engine.presenter.EnginePresenterImpl;
import com.seldeno.next.search.searcher.ui.SearchFragment;
import com.seldeno.next.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseFrameworkTest {

    @Test
    public void launcherStartsTheSplash() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves the launcher intent within this package; the first match must be MainActivity,
        // whose layout holds countdown_tv.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertNotNull(splash.findViewById(com.seldeno.next.R.id.countdown_tv));
    }

    @Test
    public void rxBusDeliversByTagOnMainThreadUntilCleared() {
        final List<Object> a = new ArrayList<>();
        final List<Object> b = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        // Only this manager is cleared later; the B subscriber sits on a separate manager.
        RxManager manager = new RxManager();
        manager.on("A", new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                a.add(o);
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        new RxManager().on("B", new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                b.add(o);
            }
        });
        // Posts on the RxBus singleton and through a manager both reach tag A, yet a ends with one
        // item, so the null post must not be delivered.
        RxBus.getInstance().post("A", 1);
        manager.post("A", null);
        manager.post("B", "x");
        // Deliveries are queued on the main looper, so nothing arrives until it is idled; onMain
        // then shows the consumer ran there.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.size());
        assertEquals("[x]", b.toString());
        assertTrue(onMain.get(0));

        // After clear, this manager's A subscription gets nothing more, so a stays at one item.
        manager.clear();
        manager.post("A", 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.size());
    }

    @Test
    public void tUtilCreatesTypeArgumentsOfGenericSubclassesOnly() {
        // SearchFragment's generic argument 0 is instantiated as EnginePresenterImpl;
        // NewsParentFragment yields null, so callers must expect no instance.
        assertTrue(TUtil.getT(new SearchFragment(), 0) instanceof EnginePresenterImpl);
        assertNull(TUtil.getT(new NewsParentFragment(), 0));
    }

    @Test
    public void isNextDayOncePerDay() {
        // The first call on a key with nothing stored is true and records the day, so a second
        // call is false; storing an earlier day string under the key makes it true again.
        assertTrue(TimeUtil.isNextDay("tag"));
        assertFalse(TimeUtil.isNextDay("tag"));
        PrefsUtil.getInstance().putString("tag", "20000101");
        assertTrue(TimeUtil.isNextDay("tag"));
    }
}
