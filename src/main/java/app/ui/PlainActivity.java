/*
 * Activity on ActTemplate whose finishAct closes itself; both init hooks do nothing.
 */
package app.ui;

import apt.ActHolder;
import com.common.common.act.v2.template.ActTemplate;

public class PlainActivity extends ActTemplate  implements ActHolder {

    public void initSuccess() {

    }

    public void initFail() {

    }

    @Override
    public void finishAct() {
        finish();
    }
}
