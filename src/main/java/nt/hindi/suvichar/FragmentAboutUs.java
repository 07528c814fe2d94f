package nt.hindi.suvichar;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Drawer item 6: the app's name, its version from the package and a short text about it.
 */
public class FragmentAboutUs extends Fragment {

	private Activity mActivity;

	public FragmentAboutUs(Activity activity) {
		this.mActivity = activity;
	}

	// The system re-creates a fragment with no arguments after rotation or process restore;
	// onAttach then gives it the activity that the constructor above is given.
	public FragmentAboutUs() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_about_us, container, false);

		TextView tvVersion = (TextView) v.findViewById(R.id.about_version);
		try {
			String versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
			tvVersion.setText(mActivity.getString(R.string.about_version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return v;
	}
}
