// Stand-in for MaterialShowcaseView: shows its items one after another, once per sequence id
// (remembered in SharedPreferences "material_showcaseview_prefs", key = id, as soon as it starts).
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;

public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String sequenceID;
    private final LinkedList<MaterialShowcaseView> queue = new LinkedList<MaterialShowcaseView>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceID) {
        this.activity = activity;
        this.sequenceID = sequenceID;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView sequenceItem) {
        queue.add(sequenceItem);
        return this;
    }

    public void start() {
        SharedPreferences prefs = activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean(sequenceID, false)) {
            return;
        }
        // The stub marks the id as done before any item shows. The library saves progress as each
        // item is dismissed, so it resumes an unfinished sequence rather than skipping it.
        prefs.edit().putBoolean(sequenceID, true).commit();
        showNextItem();
    }

    void showNextItem() {
        if (!queue.isEmpty() && !activity.isFinishing()) {
            queue.remove().show(activity, config, this);
        }
    }
}
