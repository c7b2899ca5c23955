package jp.melledor.tantorarepair;

import android.content.Context;

import com.socdm.d.adgeneration.ADG;

/**
 * The ADG ad view with its own click flag, set by AdManagement's ADG listener.
 */
public class ADGSub extends ADG {
    public boolean isAdClick = false;

    public ADGSub(Context context) {
        super(context);
    }
}
