/*
 * Checks the problem model. Every BaseProblem kind round-trips through toJson,
 * ProblemFactory.create and fromJson. MenaceCache and UserWhitelist persist entries to files and
 * reload them, and AppLabels and ProblemUtils match package and activity patterns. WarningAdapter
 * and AppAdapter turn problems and app items into rows. adsAndSms builds the shared sample app
 * problem that several tests compare against.
 */
package system.optimizer.problem.impl;

import static org.junit.Assert.*;
import static system.optimizer.Fixtures.*;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import system.optimizer.R;
import system.optimizer.problem.contract.Problem;
import system.optimizer.problem.util.AppLabels;
import system.optimizer.scan.adapter.AppAdapter;
import system.optimizer.scan.adapter.AppItem;
import system.optimizer.scan.adapter.WarningAdapter;

@RunWith(RobolectricTestRunner.class)
public class ProblemRulesTest {

    /**
     * One app with a startapp ad activity and a READ_SMS rule. Its rows come out as three
     * warnings: SMS, ads and unknown sources.
     */
    private static AppProblem adsAndSms() {
        AppProblem problem = new AppProblem("com.ads.game");
        problem.addActivity(new PackageId("com.startapp.sdk.AdsActivity"));
        problem.addRule(new ActivityRule("android.permission.READ_SMS", 1));
        return problem;
    }

    @Test
    public void factoryRecreatesEachProblemFromItsJson() throws Exception {
        ProblemFactory factory = new ProblemFactory();
        AppProblem app = adsAndSms();
        // Sets a non-default installed state so that field takes part in the round trip.
        app.setInstalled(false);
        for (BaseProblem problem : new BaseProblem[]{app, new UsbProblem(), new UnknownAppProblem()}) {
            JSONObject json = problem.toJson();
            // The "type" field picks the class to create; an unknown type gives null.
            Problem back = factory.create(json.getString("type"));
            back.fromJson(json);
            assertEquals(problem, back);
            // Re-serializing must give identical JSON, not just an equal object.
            assertEquals(json.toString(), back.toJson().toString());
        }
        assertNull(factory.create("other"));
    }

    @Test
    public void storesNoticeChangesAndKeepWhatWasSaved() throws Exception {
        MenaceCache cache = new MenaceCache(app());
        int[] changes = {0};
        // Counts change notifications.
        cache.listener = () -> changes[0]++;
        assertTrue(cache.add(adsAndSms()));
        // A second problem for the same package is refused and does not notify.
        assertFalse(cache.add(new AppProblem("com.ads.game")));
        cache.addAll(List.of(new UsbProblem(), new UsbProblem()));
        assertFalse(cache.remove(new UnknownAppProblem()));
        // Worked count: the first add notifies once and addAll of two equal UsbProblems notifies
        // once; the duplicate add and the failed remove add nothing, giving 2.
        assertEquals(2, changes[0]);
        cache.save();

        MenaceCache loaded = new MenaceCache(app());
        // A new cache reads back the file save() wrote, with equal entries.
        assertEquals(cache.getEntries(), loaded.getEntries());
        AppProblem game = ProblemUtils.findAppProblem(loaded.getEntries(), "com.ads.game");
        // The rules survive save and load, not just the package name.
        assertEquals(adsAndSms().getRules(), game.getRules());
        cache.clear();
        cache.clear();
        // The first clear notifies; the second, on an empty cache, does not, so the count goes
        // from 2 to 3.
        assertEquals(3, changes[0]);

        UserWhitelist whitelist = new UserWhitelist(app());
        whitelist.add(new UsbProblem());
        whitelist.save();
        assertTrue(new UserWhitelist(app()).containsType(UsbProblem.class));
        assertFalse(whitelist.containsType(UnknownAppProblem.class));
        // An entry of a type this version does not know is passed over.
        AppLabels.writeFile(app(), AppLabels.getDataDirectory(app()) + "/userwhitelist.json", "{\"data\": [{\"type\": \"other\"}, {\"type\": \"usb\"}]}");
        assertTrue(new UserWhitelist(app()).containsType(UsbProblem.class));
    }

    @Test
    public void patternsMatchPackagesAndActivities() {
        // A trailing ".*" matches anything under "com.android." but not "com.androidx"; without it
        // only the exact name matches.
        assertTrue(AppLabels.matchesPackage("com.android.chrome", "com.android.*"));
        assertFalse(AppLabels.matchesPackage("com.androidx.app", "com.android.*"));
        assertTrue(AppLabels.matchesPackage("com.whatsapp", "com.whatsapp"));
        assertFalse(AppLabels.matchesPackage("com.whatsapp.w4b", "com.whatsapp"));
        assertTrue(ProblemUtils.matchesWhitelist("com.android.chrome", Set.of(new WhitelistEntry("com.android.*"))));

        PackageInfo info = new PackageInfo();
        info.activities = new ActivityInfo[]{new ActivityInfo(), new ActivityInfo()};
        info.activities[0].name = "com.mopub.mobileads.MoPubActivity";
        info.activities[1].name = "com.game.Main";
        // Only the MoPub activity matches its pattern; an unused SDK pattern finds none.
        assertEquals(1, ProblemUtils.findActivities(info, "com.mopub.mobileads.*", new ArrayList<>()).size());
        assertEquals(0, ProblemUtils.findActivities(info, "com.applovin.*", new ArrayList<>()).size());
        info.requestedPermissions = new String[]{"android.permission.CAMERA"};
        assertTrue(AppLabels.hasPermission(info, "android.permission.CAMERA"));
        assertFalse(AppLabels.hasPermission(info, "android.permission.READ_SMS"));
    }

    private static List<String> rows(Problem problem) {
        WarningAdapter adapter = new WarningAdapter(app(), problem);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder per row with a throwaway parent, so every row is bound independently.
            WarningAdapter.WarningViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
            adapter.onBindViewHolder(holder, i);
            // Each row is rendered as "title: detail" for comparison with the resource strings.
            titles.add(holder.title.getText() + ": " + holder.detail.getText());
        }
        return titles;
    }

    @Test
    public void warningRowsTellWhatAProblemDoes() {
        assertEquals(List.of(app().getString(R.string.read_sms_title) + ": " + app().getString(R.string.read_sms_message),
                app().getString(R.string.contains_ads_title) + ": " + app().getString(R.string.contains_ads_message),
                app().getString(R.string.unknown_sources_title) + ": " + app().getString(R.string.unknown_sources_message)),
                rows(adsAndSms()));
        assertEquals(List.of(app().getString(R.string.unknownApp_title) + ": " + app().getString(R.string.unknownApp_message)),
                rows(new UnknownAppProblem()));
        AppProblem smsTwice = adsAndSms();
        smsTwice.addRule(new ActivityRule("android.permission.READ_SMS", 2));
        // A second READ_SMS rule with another value adds no row; warnings come one per kind.
        assertEquals(rows(adsAndSms()), rows(smsTwice));
    }

    @Test
    public void appRowsShowWhetherTheirItemIsChecked() {
        // The last AppItem argument is the checked state the rows should show: true for Game,
        // false for Notes.
        ArrayList<AppItem> items = new ArrayList<>(List.of(
                new AppItem("Game", "com.ads.game", "1.0", 1, null, 10L, 0L, true),
                new AppItem("Notes", "com.clean.notes", "1.0", 1, null, 10L, 0L, false)));
        AppAdapter adapter = new AppAdapter(null, null, items, false);
        AppAdapter.AppViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        CheckBox checkBox = holder.itemView.findViewById(R.id.checkbox);
        adapter.onBindViewHolder(holder, 0);
        assertTrue(checkBox.isChecked());
        // Rebinding the same holder to the second item must uncheck the box, so binding sets the
        // state both ways.
        adapter.onBindViewHolder(holder, 1);
        assertFalse(checkBox.isChecked());
        assertNotEquals(Color.RED, ((TextView) holder.itemView.findViewById(R.id.title)).getCurrentTextColor());

        // Select all: every row starts checked.
        AppAdapter highlighted = new AppAdapter(null, null, items, true);
        AppAdapter.AppViewHolder selected = highlighted.onCreateViewHolder(new FrameLayout(app()), 0);
        highlighted.onBindViewHolder(selected, 1);
        assertTrue(((CheckBox) selected.itemView.findViewById(R.id.checkbox)).isChecked());
    }
}
