/*
 * Screen where the user picks photos, a species and a length and submits them as a catch for a
 * tournament participation. initFromState binds the views and applies any stored wrapper for the
 * tournament to the length field, species spinner and photo list. Each leave path sets
 * pendingAction and asks for confirmation; when onFragmentToggled reports done, the stored draft
 * is deleted and the screen navigates by that action. onStop saves the current inputs as a draft
 * until shouldSave is cleared. submit validates the inputs, may warn about five or more photos,
 * then stores a submitted wrapper and asks the sync adapter to refresh.
 */
package app.base;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SelectablePhotoAdapter;
import app.databinding.DialogPhotosWarningBinding;
import app.dialog.SpinnerDialogFragment;
import app.form.FormField;
import app.leaderboard.responses.RemoteTask;
import app.media.MediaPickerFragment;
import app.model.BaseFlags;
import app.model.DatedFlags;
import app.navigation.TournamentNavigator;
import app.screens.ScreenType;
import app.adapters2.SpecieSpinnerAdapter;
import app.sync.SyncAdapter2;
import com.lorvebex.android.R;
import com.lorvebex.android.activity.base.BaseFDActivity;
import com.lorvebex.android.model.FishPhoto;
import com.lorvebex.android.model.Specie;
import com.lorvebex.android.provider.SubmissionQueries;
import com.lorvebex.android.remoteapi.requests.FishSubmission;
import com.lorvebex.android.remoteapi.requests.FishSubmissionWrapper;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.CrashReporter;
import com.lorvebex.android.utils.Logs;
import com.lorvebex.android.views.CustomErrorEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoChooseFragment extends MediaPickerFragment<DatedFlags> implements View.OnClickListener, TextWatcher {

    /**
     * Upper bound applied by afterTextChanged: any typed value above it is replaced by this
     * number.
     */
    public static final Integer MAX_LENGTH = 1000000;
    public static final String TAG = Logs.tagFor(PhotoChooseFragment.class);
    /**
     * handleSelectedFiles appends to this list and then notifies the adapter built over it; both
     * save paths pass it into the wrapper as the full photo set.
     */
    private List photos;
    private RecyclerView photosView;
    private SelectablePhotoAdapter photoAdapter;
    private Spinner speciesSpinner;
    private CustomErrorEditText lengthField;
    private Button addPhotoButton;
    private Button submitButton;
    private Button cancelButton;

    /**
     * Cleared after a submit or a confirmed leave, so onStop no longer writes a draft that would
     * bring back discarded or already-sent input.
     */
    private boolean shouldSave = true;
    /**
     * Last wrapper loaded from or written to storage; its timestamp keys later saves and deletes,
     * so one entry keeps the same key across repeated draft saves and the final submit.
     */
    private FishSubmissionWrapper savedWrapper;
    /**
     * Which leave path asked for confirmation; read by onFragmentToggled after the user confirms.
     */
    private BaseFDActivity.NavigationTarget pendingAction;
    /**
     * Creation time of this entry, carried through saved state via DatedFlags.createdAt.
     */
    private Date createdDate = new Date();

    /**
     * Reuses a non-negative wrapper timestamp so later saves overwrite the same stored record;
     * with no wrapper, or a negative timestamp, the current time in milliseconds starts a new key.
     */
    private long resolveTimestamp(FishSubmissionWrapper fishSubmission) {
        if (fishSubmission != null && fishSubmission.timestamp >= 0)
            return fishSubmission.timestamp;
        else
            return new Date().getTime();
    }

    /**
     * Returns IN on every call; both save paths pass the result into the wrapper.
     */
    private FishSubmission.MeasurementUnit getMeasurementUnit() {
        FishSubmission.MeasurementUnit unit = FishSubmission.MeasurementUnit.IN;

        return unit;
    }

    private void onCancel() {
        pendingAction = BaseFDActivity.NavigationTarget.CANCEL;
        showLeaveConfirmation();
    }

    /**
     * The user's answer arrives in onFragmentToggled; with no controller no dialog is shown and
     * pendingAction stays set.
     */
    private void showLeaveConfirmation() {
        if (this.controller == null) {
            return;
        }
        this.controller.showMessageDialog(getString(R.string.leave), getString(R.string.leave_photos_are_you_sure), true);
    }

    /**
     * Writes a wrapper with submitted=false from the current inputs; returns early once the held
     * wrapper is submitted, so a draft never replaces a sent entry.
     */
    private void saveDraft() {
        if (this.savedWrapper != null && this.savedWrapper.submitted) {
            return;
        }
        // Spinner position 0 counts as no species and is stored as a null name, matching the check
        // in submit.
        String specieName = this.speciesSpinner.getSelectedItemPosition() == 0 ? null : this.speciesSpinner.getSelectedItem().toString();

        List selectedPhotos = null;

        if (photoAdapter != null)
            selectedPhotos = this.photoAdapter.getCheckedPhotos();

        // Blank or unparsable text gives -1, so a draft can carry -1; initFromState restores only
        // lengths above 0.
        float length = readLength();

        loadingState.setLastChosenLength(length);

        Specie specie = requireTournament2().getSpecie(specieName);
        long timestamp = resolveTimestamp(savedWrapper);
        Date created = resolveCreatedDate(savedWrapper);
        savedWrapper = FishSubmissionWrapper.create(timestamp, getParticipationId(), false, requireTournament2(), specie, length, created, getMeasurementUnit(), this.photos, selectedPhotos);

        SubmissionQueries.saveWrapper(savedWrapper, false);
    }

    /**
     * Item width is 85% of the screen width, e.g. 1080 px gives 918 px. A null argument replaces
     * this.photos with a new empty list before the adapter is built over it.
     */
    private void setupPhotoAdapter(List photos) {
        if (photos == null)
            this.photos = new ArrayList();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = (int) (metrics.widthPixels * 0.85);

        this.photoAdapter = new SelectablePhotoAdapter(getActivity(), width, this.photos);
        this.photosView.setAdapter(this.photoAdapter);
    }

    /**
     * Reached only from submit with five or more checked photos. "Go back" just dismisses;
     * "continue" sends, and if the checkbox is unchecked it first sets the warning flag in
     * loadingState, after which submit skips this dialog.
     */
    private void showPhotosWarning(final float length, final String spec, final List selectedPhotos) {
        Dialog dialog = new Dialog(getActivity());

        DialogPhotosWarningBinding binding = DialogPhotosWarningBinding.inflate(LayoutInflater.from(getActivity()));
        dialog.setContentView(binding.getRoot());
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if(window!=null)
        {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        }

        binding.photoText.setText(getString(R.string.photos_warning, String.valueOf(selectedPhotos.size())));

        binding.goBackToAdjustText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        binding.ignoreContinueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!binding.warningCheckBox.isChecked()) {
                    loadingState.setPhotoWarningDialog(true);
                }
                sendSubmission(length, spec, selectedPhotos);
            }
        });
        dialog.show();
    }

    /**
     * Returns -1 as the single "no usable length" marker: missing field, null text, parse failure,
     * NaN or an infinite value; submit tests for exactly -1.
     */
    private float readLength() {
        if (lengthField == null)
            return -1;
        if (lengthField.getText() == null)
            return -1;
        try {
            float length = Float.parseFloat(lengthField.getText().toString());
            // length != length holds only for NaN.
            if (length != length || Float.NEGATIVE_INFINITY == length || Float.POSITIVE_INFINITY == length) {
                return -1;
            }
            return length;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Bundle.getLong returns 0 when the key is absent.
     */
    protected long getParticipationId() {
        return getArguments().getLong("participation_id");
    }

    @Override
    protected void restoreState(BaseFlags flags) {
        this.createdDate = ((DatedFlags) flags).createdAt;
    }

    /**
     * Views are bound and listeners set before the stored wrapper is applied, and
     * setupPhotoAdapter runs only after this.photos may have been replaced by the wrapper's
     * photos.
     */
    @Override
    protected void initFromState(BaseFlags state) {
        super.initFromState(state);

        UserManager.initUserFromDB();

        addPhotoButton = getView().findViewById(R.id.add_photo);
        this.submitButton = getView().findViewById(R.id.submit);
        this.cancelButton = getView().findViewById(R.id.cancel);
        addPhotoButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

        photosView = getView().findViewById(R.id.photos_container);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        photosView.setLayoutManager(llm);

        this.speciesSpinner = getView().findViewById(R.id.species);
        this.lengthField = getView().findViewById(R.id.length);

        speciesSpinner.setAdapter(new SpecieSpinnerAdapter(getActivity(), requireTournament2().getSpecies()));

        // Starts from the last chosen length; a stored wrapper with a positive length overrides it
        // below.
        String lenght = AppUtils.formatDecimalPlaces(Float.toString(loadingState.getLastChosenLength()));
        this.lengthField.setText(lenght);
        // Added after the first setText, so only later text, including the stored length set
        // below, passes through the afterTextChanged limits.
        lengthField.addTextChangedListener(this);

        savedWrapper = SubmissionQueries.getWrapperByTournament(requireTournament2().getId());

        if (this.savedWrapper != null) {
            this.photos = this.savedWrapper.photos;
            float oldScore = this.savedWrapper.fishSubmission.length;

            if (oldScore > 0)
                lengthField.setText(Float.toString(oldScore));


            int specieNumber = AppUtils.getSpeciesNumber(requireTournament2(), savedWrapper.specieName);
            speciesSpinner.setSelection(specieNumber);
        } else {
            // With one species, index 1 is that species because position 0 is the empty choice.
            if (requireTournament2().getSpecies().size() == 1)
                speciesSpinner.setSelection(1);
        }

        setupPhotoAdapter(this.photos);

        Intent intent = getActivity().getIntent();

        // The extra is removed before opening the camera, so a later init with the same activity
        // intent does not open it again.
        if (intent != null && intent.getBooleanExtra("take_a_photo", false)) {

            intent.removeExtra("take_a_photo");
            openCamera();
        }

    }

    @Override
    protected DatedFlags createState() {
        DatedFlags state = (DatedFlags) super.createState();
        state.createdAt = this.createdDate;
        return state;
    }

    /**
     * Checks run as length, then species, then photo count. Fewer than five checked photos, or the
     * warning flag already set, sends at once; e.g. five checked with the flag unset shows the
     * warning. An empty selection is rejected in sendSubmission.
     */
    protected void submit() {
        float length = readLength();
        if (length == -1) {
            Toast.makeText(getActivity(), getString(R.string.toast_no_length), Toast.LENGTH_LONG).show();
            return;
        }

        if (speciesSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), getString(R.string.toast_no_species), Toast.LENGTH_LONG).show();
            return;
        }
        String spec = speciesSpinner.getSelectedItem().toString();
        List selectedPhotos = this.photoAdapter.getCheckedPhotos();
        if (!loadingState.isPhotoWarningDialog()) {
            if (selectedPhotos.size() < 5) {
                sendSubmission(length, spec, selectedPhotos);
            } else {
                showPhotosWarning(length, spec, selectedPhotos);
            }
        } else {
            sendSubmission(length, spec, selectedPhotos);
        }
    }

    /**
     * Stores a wrapper with submitted=true under the draft's timestamp, requests a sync, finishes
     * the activity and clears shouldSave so onStop does not write a draft over the submission.
     */
    protected void sendSubmission(float length, String spec, List selectedPhotos) {
        if (selectedPhotos == null || selectedPhotos.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.toast_no_checked_photos), Toast.LENGTH_LONG).show();
            return;
        }
        Specie specie = requireTournament2().getSpecie(spec);
        loadingState.setLastChosenLength(length);

        long timestamp = resolveTimestamp(savedWrapper);
        Date created = resolveCreatedDate(savedWrapper);
        savedWrapper = FishSubmissionWrapper.create(timestamp, getParticipationId(), true, requireTournament2(), specie, length, created, getMeasurementUnit(), this.photos, selectedPhotos);
        // The wrapper kept under this timestamp is removed before the submitted one is saved
        // under it; its file rows stay for the save to update.
        SubmissionQueries.deleteWrapperByTimestamp(savedWrapper.timestamp);
        SubmissionQueries.saveWrapper(savedWrapper, false);

        Toast.makeText(getActivity(), "Sending", Toast.LENGTH_LONG).show();

        SyncAdapter2.requestRefresh(getActivity(), null);

        TournamentNavigator.finishActivity(controller);
        shouldSave = false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_photos_choose;
    }

    /**
     * Cuts text to two decimals, e.g. "3.14159" becomes "3.14"; values above MAX_LENGTH become
     * "1000000", and nonzero values below 0.0001, negatives included, become "0". Unparsable text
     * is left alone. Each edit of editable fires this listener again, and the second pass finds
     * nothing more to change.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        // Keep at most two decimal places
        if (text.contains(".")) {
            int dotIndex = text.indexOf(".");
            if (dotIndex < text.length() - 3) {
                editable.delete(dotIndex + 3, editable.length());
                text = editable.toString();
            }
        }
        try {
            double realValue = Double.parseDouble(text);
            if (realValue > MAX_LENGTH) {
                editable.clear();
                editable.append(MAX_LENGTH.toString());
            } else if (realValue != 0) {
                if (realValue < 0.0001) {
                    editable.clear();
                    editable.append("0");
                }
            }
        } catch (NumberFormatException e) {
        }
    }

    @Override
    public void onEvent(RemoteTask response) {
        if (response.isSuccess()) {
            controller.showAlert(getString(R.string.success), "Photo sent");
        } else {
            controller.showError(response.getErrorMessage());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Sets MY_SUBMISSIONS as the target and asks for confirmation; navigation waits for
     * onFragmentToggled.
     */
    @Override
    public boolean isBackEnabled() {
        pendingAction = BaseFDActivity.NavigationTarget.MY_SUBMISSIONS;
        showLeaveConfirmation();
        return true;
    }

    /**
     * When done is true, clears the pending-submission flag, deletes the stored draft by timestamp
     * and stops onStop from saving, then routes by pendingAction; CANCEL, HOME and BACK all close
     * this screen. With no pendingAction only the cleanup runs.
     */
    @Override
    public void onFragmentToggled(DialogFragment dialog, boolean done) {
        if (done) {
            loadingState.setSubmissionPending(false);
            if (savedWrapper != null) {
                SubmissionQueries.deleteByTimestamp(savedWrapper.timestamp);
            }
            shouldSave = false;

            if (pendingAction == null) {
                return;
            }

            switch (pendingAction) {
                case CANCEL:
                case HOME:
                case BACK:
                    TournamentNavigator.finishScreenLeft(controller);
                    break;

                case SETTINGS:
                    getDialogController().showSettings(true);
                    break;

                case MY_SUBMISSIONS:
                    getDialogController().showMySubmissions(true);
                    break;
            }
        }
    }

    /**
     * Same confirmation flow as the other leave paths, with SETTINGS as the target.
     */
    @Override
    public boolean isRetained() {
        pendingAction = BaseFDActivity.NavigationTarget.SETTINGS;
        showLeaveConfirmation();

        return true;
    }

    @Override
    protected boolean onBackPressedHandled() {
        pendingAction = BaseFDActivity.NavigationTarget.BACK;
        showLeaveConfirmation();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_photo:
                openCamera();
                break;
            case R.id.submit:
                submit();
                break;
            // Opens a length picker seeded with the current text, or null when there is none.
            case R.id.length:
                String curLength = lengthField.getText() != null ? lengthField.getText().toString() : null;
                controller.showDialog(SpinnerDialogFragment.newInstance(getString(R.string.spinner_dialog_select_length), curLength, FormField.FishLength), "SpinnerDialogFragment");
                break;
            case R.id.cancel:
                onCancel();
                break;
        }
    }

    /**
     * Runs after the base stop and writes a draft on every stop until shouldSave is cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.shouldSave) {
            saveDraft();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.PhotosChoose;
    }

    /**
     * Each string is parsed as a Uri and appended as a FishPhoto built with true; the adapter then
     * redraws the whole list.
     */
    @Override
    protected void handleSelectedFiles(List fileStrings) {
        for (String fileString : (List<String>) fileStrings) {
            Uri uri = Uri.parse(fileString);

            photos.add(new FishPhoto(uri, true));
        }
        this.photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected DatedFlags createDefaultState() {
        return new DatedFlags();
    }

    @Override
    public boolean isOptionEnabled() {
        pendingAction = BaseFDActivity.NavigationTarget.HOME;
        showLeaveConfirmation();
        return true;
    }

    /**
     * A null createdDate is reported and replaced by the current time. Otherwise a stored
     * wrapper's created date wins over the fragment's, so an existing draft keeps its first
     * creation time.
     */
    Date resolveCreatedDate(FishSubmissionWrapper fishSubmission) {
        if (this.createdDate == null) {
            CrashReporter.recordException2(new Exception("created is null in PhotoChooseFragment"));
            this.createdDate = new Date();
            return this.createdDate;
        } else {
            if (fishSubmission == null)
                return this.createdDate;
            else {
                return fishSubmission.fishSubmission.created;
            }
        }
    }
}
