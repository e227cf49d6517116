package com.zensalor.checkit.myCrops;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.zensalor.checkit.MainActivity;
import com.zensalor.checkit.R;
import com.zensalor.checkit.data.AppPreferences;
import com.zensalor.checkit.data.CheckItDatabase;
import com.zensalor.checkit.model.ActionButton;
import com.zensalor.checkit.model.FlaggedItem;
import com.zensalor.checkit.model.LocalizedName;
import com.zensalor.checkit.model.MeasureRecord;
import com.zensalor.checkit.model.SyncRecord;
import com.zensalor.checkit.screens.BaseScreen;
import com.zensalor.checkit.screens.ScreenManager;
import com.zensalor.checkit.util.ClickGuard;
import com.zensalor.checkit.util.DeviceUtils;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.PermissionCallback;
import com.zensalor.checkit.util.Strings;
import com.zensalor.checkit.views.ButtonWithFont;
import com.zensalor.checkit.views.TextViewWithFont;
import com.zensalor.checkit.views.TouchImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewingScreen extends BaseScreen {

	RelativeLayout titleBar;
	TextViewWithFont titleText;
	LinearLayout detailView;
	TextViewWithFont deficiencyTitle, photographerTitle, copyrightTitle;
	TouchImageView mainPhoto;
	ButtonWithFont emailButton;

	/**
	 * Set by showDeficiency and read again by shareDeficiency for the name, id and plant id.
	 */
	SyncRecord deficiency;
	/**
	 * -1 means no deficiency was given, and showDeficiency then loads nothing.
	 */
	int deficiencyId = -1;
	DisplayMode displayMode = DisplayMode.NONE;

	//region Public Methods

	public PhotoViewingScreen(MainActivity activity, int layoutRes, int containerId, ScreenManager.ScreenId screenId, Integer blurImageId) {
		super(activity, layoutRes, containerId, screenId, blurImageId);
	}

	@Override
	public int getMenuResId() {
		return 0;
	}

	@Override
	public void attach(MainActivity activity) {

	}

	@Override
	public boolean onMenuItemSelected(int resId) {
		return false;
	}

	public void setDeficiencyId(int id) {
		deficiencyId = id;
	}

	//endregion

	//region Private Methods

	public void setupListeners() {

		bindViews();

		showDeficiency();

		// Forcing FULLSCREEN before the first layout toggle means that toggle always lands on
		// NOT_FULLSCREEN, so the screen opens in the detail layout whatever the mode was.
		if (displayMode == DisplayMode.NONE || displayMode == DisplayMode.NOT_FULLSCREEN)
			displayMode = DisplayMode.FULLSCREEN;

		mainPhoto.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (ClickGuard.tryAcquire() && !activity.getNavigator().isAnimating())
					toggleFullscreen();
			}
		});

		// Applies the first toggle once the layout is measured
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				toggleFullscreen();
				rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				// In fullscreen the button is faded out, so taps on it are ignored.
				if (displayMode == DisplayMode.FULLSCREEN)
					return;

				try {
					// The write-storage permission is requested first, and the share only runs
					// once it is granted.
					DeviceUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
						@Override
						public void onPermissionGranted() {
							if (ClickGuard.tryAcquire() && !activity.getNavigator().isAnimating())
								shareDeficiency();
						}

						@Override
						public void onPermissionDenied() {}
					});
				} catch (Exception e) {}
			}
		});
	}

	public void bindViews() {

		titleBar = (RelativeLayout) rootView.findViewById(R.id.photoViewing_titleBar);
		titleText = (TextViewWithFont) rootView.findViewById(R.id.photoViewing_titleText);
		detailView = (LinearLayout) rootView.findViewById(R.id.photoViewing_detailView);
		deficiencyTitle = (TextViewWithFont) rootView.findViewById(R.id.photoViewing_deficiencyTitle);
		photographerTitle = (TextViewWithFont) rootView.findViewById(R.id.photoViewing_photographerTitle);
		copyrightTitle = (TextViewWithFont) rootView.findViewById(R.id.photoViewing_copyrightTitle);
		mainPhoto = (TouchImageView) rootView.findViewById(R.id.photoViewing_mainPhoto);
		emailButton = (ButtonWithFont) rootView.findViewById(R.id.photoViewing_emailButton);
	}

	private void showDeficiency() {

		if (deficiencyId <= 0) {
			DeviceUtils.log("THERE IS NO DEFICIENCY TO VIEW");
			return;
		}

		deficiency = CheckItDatabase.getInstance(activity).loadDeficiency(deficiencyId, activity);
		LocalizedName photoCredit = CheckItDatabase.getInstance(activity).loadPhotoCredit(activity, deficiencyId);

		// The name fills both the title bar and the detail view.
		deficiencyTitle.setText(deficiency.getName());
		titleText.setText(deficiency.getName());

		String photographer = photoCredit.getPhotographer();
		// An empty credit is shown as "-" in place of the "%@" placeholder of the localized
		// template.
		if (photographer.equals("")) photographer = "-";
		photographerTitle.setText(
				LocalizedStrings.getString(Strings.Screens.DeficiencyPhoto.photographer)
				.replace("%@", photographer));

		String copyright = photoCredit.getCopyright();
		if (copyright.equals("")) copyright = "-";
		copyrightTitle.setText(
				LocalizedStrings.getString(Strings.Screens.DeficiencyPhoto.copyright)
				.replace("%@", copyright));

		try {
			// The photo is a bundled asset named by the deficiency id. If the asset is
			// missing, the stack trace is printed and the previous image stays.
			InputStream in = activity.getAssets().open("Images/"+deficiency.getId()+".jpg");
			Drawable drawable = Drawable.createFromStream(in, null);
			in.close();
			mainPhoto.setImageDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void shareDeficiency() {

		try {
			Intent email = new Intent(Intent.ACTION_SEND);

			// The shared file takes the deficiency's name, while the asset is still found by its
			// id.
			String fileName = deficiency.getName() + ".jpg";
			DeviceUtils.copyAssetToExternal(
					"Images/"+deficiency.getId()+".jpg",
					fileName,
					activity);

			// The plant name is loaded for the language code of the country record that matches
			// the selected app language.
			MeasureRecord country = CheckItDatabase.getInstance(activity).findCountryCode(activity, AppPreferences.getSelectedLanguage(activity));
			FlaggedItem plant = CheckItDatabase.getInstance(activity).loadPlant(country.getLanguageCode(), deficiency.getPlantId(), activity);

			// The File is built from the same fileName under the app's external Pictures
			// directory. FileProvider only gives a URI when the authority string matches a
			// provider declared for the app.
			File photoFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);

			Uri photoUri = FileProvider.getUriForFile(activity, "com.zensalor.checkit", photoFile);

			LocalizedName photoCredit = CheckItDatabase.getInstance(activity).loadPhotoCredit(activity, deficiencyId);
			String photographer = photoCredit.getPhotographer();
			if (photographer.equals("")) photographer = "-";
			String copyright = photoCredit.getCopyright();
			if (copyright.equals("")) copyright = "-";
			String body = LocalizedStrings.getString(Strings.Screens.DeficiencyEmail.messageBody)
								.replace("%1$@", deficiency.getName())
								.replace("%2$@", plant.getName()) + "\n \n" +
							LocalizedStrings.getString(Strings.Screens.DeficiencyPhoto.photographer)
								.replace("%@", photographer) + "\n" +
							LocalizedStrings.getString(Strings.Screens.DeficiencyPhoto.copyright)
								.replace("%@", copyright);

			email.setType("text/plain");
			email.putExtra(android.content.Intent.EXTRA_SUBJECT,
					LocalizedStrings.getString(Strings.Screens.DeficiencyEmail.subject)
					.replace("%1$@", deficiency.getName())
					.replace("%2$@", plant.getName()));
			email.putExtra(android.content.Intent.EXTRA_TEXT, body);
			DeviceUtils.log(photoUri.toString());
			email.putExtra(Intent.EXTRA_STREAM, photoUri);

			Intent chooser = Intent.createChooser(email, "");

			try {
				// An unresolvable intent is turned into an exception so that it takes the same
				// path as a failed start: blur, then the error modal.
				if (!DeviceUtils.isIntentResolvable(activity, email))
					throw new Exception();

				activity.startActivity(chooser);
			} catch (Exception e) {
				e.printStackTrace();
				blur();

				// Closing the modal removes the blur and the modal screen, while its continue
				// button runs the top back-stack entry.
				final Runnable dismiss = new Runnable() {
					@Override
					public void run() {
						removeBlur();
						activity.getNavigator().removeScreen(ScreenManager.ScreenId.MODAL, ScreenManager.ScreenTransition.LEFT);
					}
				};

				List<ActionButton> buttons = new ArrayList<>();
				buttons.add(new ActionButton(
						LocalizedStrings.getString(Strings.Buttons.continueButton),
						new Runnable() {
							@Override
							public void run() {
								try {
									activity.backStack.pop().run();
								} catch (Exception e) {}
							}
						}));
				activity.showModal(
						LocalizedStrings.getString(Strings.Dialogs.EmailComposeError.title),
						LocalizedStrings.getString(Strings.Dialogs.EmailComposeError.noEmailMessage),
						dismiss, buttons);
			}

		} catch (Exception e) {
			// Any failure while copying, looking up or building the share is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Switches between two layouts. Fullscreen drops the BELOW and ABOVE rules so the photo is
	 * free of the title bar and email button, fades the controls out over 250 ms and fits the
	 * whole image. The detail layout pins the photo between the title bar and email button, fades
	 * the controls back in and crops to fill.
	 */
	private void toggleFullscreen() {

		DeviceUtils.log("TOGGLE CALLED");

		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mainPhoto.getLayoutParams();

		if (displayMode == DisplayMode.NOT_FULLSCREEN || displayMode == DisplayMode.NONE) {

			displayMode = DisplayMode.FULLSCREEN;
			// Raised so the photo draws over the fading controls, while the detail layout instead
			// raises detailView above the photo.
			mainPhoto.bringToFront();
			emailButton.animate().alpha(0).setDuration(250).start();
			titleBar.animate().alpha(0).setDuration(250).start();
			detailView.animate().alpha(0).setDuration(250).start();
			imageParams.removeRule(RelativeLayout.BELOW);
			imageParams.removeRule(RelativeLayout.ABOVE);

			mainPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);

		} else {

			displayMode = DisplayMode.NOT_FULLSCREEN;
			detailView.animate().alpha(1).setDuration(250).start();
			emailButton.animate().alpha(1).setDuration(250).start();
			titleBar.animate().alpha(1).setDuration(250).start();
			detailView.bringToFront();
			imageParams.addRule(RelativeLayout.BELOW, titleBar.getId());
			imageParams.addRule(RelativeLayout.ABOVE, emailButton.getId());

			mainPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		// The rule changes only take effect once the params are set again, and the zoom is reset
		// so each mode starts unzoomed.
		mainPhoto.setLayoutParams(imageParams);
		mainPhoto.resetZoom();
	}

	@Override
	public void release() {

	}

	@Override
	public void onShow() {
		super.onShow();

		setupListeners();
	}

	/**
	 * NONE is the mode before the first layout toggle has run.
	 */
	protected enum DisplayMode {
		NONE, FULLSCREEN, NOT_FULLSCREEN
	}

	//endregion
}
