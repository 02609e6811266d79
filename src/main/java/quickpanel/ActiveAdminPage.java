/*
 * Page with no visible content of its own. onCreate reads active_admin from the launching intent,
 * treating an absent extra as true. It then either requests device admin or opens the device admin
 * settings through DeviceAdminHelper, and finishes its activity immediately.
 */
package quickpanel;

import android.content.Context;
import android.os.Bundle;

public class ActiveAdminPage extends uilib.frame.BasePage {
    public ActiveAdminPage(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity().getIntent().getBooleanExtra("active_admin", true)) {
            DeviceAdminHelper.requestDeviceAdmin(mContext);
        } else {
            DeviceAdminHelper.openDeviceAdminSettings(mContext);
        }
        getActivity().finish();
    }

    @Override
    public uilib.frame.BaseView createContent() {
        return new uilib.templates.TitleTemplate(mContext, "", null, null);
    }
}
