/*
 * Builds the account-status screen: it inflates a layout, shows the forum id from ApiHelper, the
 * localized "already bound" text with AppConstants.BOUND_ACCOUNT appended, and a forum photo. The
 * photo URL is AppConfig.PHOTO_URL_FORMAT filled with the system setting "usrID". The unbind
 * button receives initial focus and opens an UnbindAccountDialog when clicked.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.api.ApiHelper;
import com.alvilin.common.config.AppConfig;
import com.alvilin.common.params.AppConstants;
import com.alvilin.common.image.ImageLoader;
import com.alvilin.livevideo.R;

public class AccountStatusFragment extends Fragment {

    private Context activityContext;
    private TextView forumIdText;
    private ImageView forumPhoto;
    private Button unbindButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters on the XML root are not resolved
        // against container.
        View root = inflater.inflate(R.layout.layout_frag_account_status, null, false);
        activityContext = getActivity();
        
        forumIdText = (TextView) root.findViewById(R.id.forum_id);
        forumIdText.setText(ApiHelper.getForumId(activityContext));
        TextView statusTips = (TextView) root.findViewById(R.id.status_tips);
        // The constant is appended directly after the resource string, with no separator added
        // here.
        String stateTips = getResources().getString(R.string.account_already_binded) + AppConstants.BOUND_ACCOUNT;
        statusTips.setText(stateTips);
        forumPhoto = (ImageView) root.findViewById(R.id.forum_photo);
        // The default drawable is set before the loader call, so the view has an image before any
        // loaded photo replaces it.
        forumPhoto.setImageDrawable(root.getResources().getDrawable(R.drawable.default_forum_photo));
        ImageLoader.getInstance(activityContext).load(
                String.format(AppConfig.PHOTO_URL_FORMAT, Settings.System.getString(activityContext.getContentResolver(), "usrID")) , forumPhoto);
        unbindButton = (Button) root.findViewById(R.id.unbind);
        // Requesting focus here makes the unbind button the initially focused control of this
        // screen.
        unbindButton.requestFocus();
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new dialog from the activity current at click time.
                UnbindAccountDialog unbindAccountDialog = new UnbindAccountDialog(getActivity());
                unbindAccountDialog.show();
            }
        });
        return root;
    }

}
