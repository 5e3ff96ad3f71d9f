/*
 * Shows three tappable text views, two phone numbers and an email address, whose values come from
 * string resources. initFromState looks up the views and registers the fragment as their click
 * listener. onClick then routes by view id to a helper that builds a dialer or email intent and
 * hands it to ToolbarHelper.startActivitySafely.
 */
package app.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.leaderboard.responses.RemoteTask;
import app.model.BaseFlags;
import app.screens.ScreenType;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.utils.ToolbarHelper;

public class ContactUsFragment extends ToolbarFragment<BaseFlags> implements View.OnClickListener {

  private TextView phoneText;
  private TextView tournamentPhoneText;
  private TextView emailText;

  /**
   * ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does not place the
   * call, so no call permission is needed.
   */
  private void dialSupportPhone() {
    final String phone = getString(R.string.settings_contact_us_phone);
    final Intent intent = new Intent(Intent.ACTION_DIAL);
    intent.setData(Uri.parse("tel:" + phone));
    ToolbarHelper.startActivitySafely(getActivity(), intent);
  }

  /**
   * Works like dialSupportPhone but reads the tournament number resource.
   */
  private void dialTournamentPhone() {
    final String phone = getString(R.string.settings_contact_us_tournament_phone);
    final Intent intent = new Intent(Intent.ACTION_DIAL);
    intent.setData(Uri.parse("tel:" + phone));
    ToolbarHelper.startActivitySafely(getActivity(), intent);
  }

  /**
   * A mailto: URI with no address limits the handlers to email apps. The recipient goes in
   * EXTRA_EMAIL as a one-element array.
   */
  private void composeEmail() {
    final String email = getString(R.string.settings_contact_us_email);
    final String[] addresses = new String[] {email};
    final Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
    intent.setData(Uri.parse("mailto:"));
    intent.putExtra(Intent.EXTRA_EMAIL, addresses);
    ToolbarHelper.startActivitySafely(getActivity(), intent);
  }

  @Override
  protected BaseFlags createDefaultState() {
    return new BaseFlags();
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_contact_us;
  }

  @Override
  public void onEvent(RemoteTask event) {

  }

  @Override
  protected void initFromState(BaseFlags flags) {
    super.initFromState(flags);

    // These lookups go through getView(), so initFromState must run only once the fragment's view
    // exists.
    phoneText = (TextView) getView().findViewById(R.id.phone);
    phoneText.setOnClickListener(this);

    tournamentPhoneText = (TextView) getView().findViewById(R.id.tournament_phone);
    tournamentPhoneText.setOnClickListener(this);

    emailText = (TextView) getView().findViewById(R.id.email);
    emailText.setOnClickListener(this);
  }

  @Override
  public String getName() {
    return "SettingsContactUsFragment";
  }

  @Override
  public void onClick(View view) {
    // Ids other than the three registered views fall through and do nothing.
    int id = view.getId();
    if (id == R.id.email) {
      composeEmail();
    } else if (id == R.id.phone) {
      dialSupportPhone();
    } else if (id == R.id.tournament_phone) {
      dialTournamentPhone();
    }
  }

  @Override
  public ScreenType getFragmentType() {
    return ScreenType.SettingsContactUs;
  }

  @Override
  protected String getDialogTitle() {
    return FDApplication.getInstance().getString(R.string.settings_contact_us);
  }
}
