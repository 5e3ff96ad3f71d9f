/*
 * Lets the user build the list of categories for a new tournament, one entry at a time. The
 * category spinner decides which input rows are visible: the weight field, the custom-name field,
 * two extra species spinners, or none. The add button reads those rows, rejects incomplete entries
 * and duplicates found by CategoryMatcher, builds a Category, and appends it to the list behind
 * the RecyclerView adapter. Categories are read from the tournament in loadingState by
 * setupAdapters, which runs from bindViews and onReload. They are written back when onLeave
 * succeeds and on onStop. bindViews must assign the views before setupAdapters uses them.
 */
package tournament.setup;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CategoryAdapter;
import app.adapters.CategoryListeners.CategoryListener;
import app.adapters2.DivisionSpinnerAdapter2;
import app.adapters2.SpecieSpinnerAdapter;
import app.model.BaseFlags;
import app.screens.ScreenType;
import com.lorvebex.android.R;
import com.lorvebex.android.model.Category;
import com.lorvebex.android.model.Specie;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.CategoryMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CategoriesFragment extends StepperFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CategoryListener<Category> {

    /**
     * The mode constants are category spinner positions and must match the order of the values
     * list in bindViews. Wild Card at position 3 has no constant, so it takes the default branch
     * of updateSpinnerVisibility.
     */
    private final int MODE_LARGEST = 1;
    private final int MODE_STRINGER = 2;
    private final int MODE_GRAND_SLAM = 4;
    private final int MODE_MIXED_BAG = 5;
    private final int MODE_DEFINED = 6;
    /**
     * Inclusive upper bound for the weight typed in field1; the lower bound is 1, and both are
     * formatted into the range error message.
     */
    private final int MAX_STRINGER_VALUE = 100;
    private Spinner speciesSpinner;
    private RecyclerView categoriesView;
    /**
     * Shared with categoryAdapter, so addCategory only adds to it and then calls
     * notifyDataSetChanged.
     */
    private List categories;
    private CategoryAdapter categoryAdapter;
    private Button addCategoryButton;
    /**
     * Species array from loadingState, passed to CategoryMatcher. The spinners list the
     * tournament's own species instead.
     */
    private Specie[] species;
    private Spinner categorySpinner;
    private DivisionSpinnerAdapter2 categorySpinnerAdapter;
    private Spinner grandSlamSpinner1;
    private Spinner grandSlamSpinner2;
    private LinearLayout grandSlamLayout;
    private View separatorView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setup_categories;
    }

    @Override
    protected int getRequiredFieldCount() {
        return 2;
    }

    /**
     * Rebuilds every adapter from the tournament manager, so it runs both when views are bound and
     * on refresh. Without a tournament or stored categories it starts from an empty list, and
     * without a tournament the species spinners hold only their prompt.
     */
    private void setupAdapters() {
        species = loadingState.getSpecies();
        tournament = loadingState.getNewTournament();
        if (tournament != null && tournament.getCategories() != null) {
            categories = loadCategories(tournament);
        } else {
            categories = new ArrayList();
        }
        categoryAdapter = new CategoryAdapter(getActivity(), categories, this);
        categoriesView.setAdapter(categoryAdapter);
        // All three species spinners use the same tournament species list, but each gets its own
        // adapter. With no tournament the list is null.
        List tournamentSpecies = tournament != null ? tournament.getSpecies() : null;
        speciesSpinner.setAdapter(new SpecieSpinnerAdapter(getActivity(), tournamentSpecies));
        categorySpinner.setOnItemSelectedListener(this);
        grandSlamSpinner1.setAdapter(new SpecieSpinnerAdapter(getActivity(), tournamentSpecies));
        grandSlamSpinner2.setAdapter(new SpecieSpinnerAdapter(getActivity(), tournamentSpecies));
        updateStepState();
    }

    @Override
    protected boolean isFormValid() {

        // The step counts as complete only when at least one category exists and the entry form is
        // idle: both text fields are empty and both spinners sit on their prompt at position 0.
        // For example, two categories with "5" typed in the weight field gives false.
        boolean isEmpty = false;
        if (categories != null) {
            boolean hasAtLeastOneCategory = categories.size() > 0;
            String weight = field1.getText().toString();
            String customName = field2.getText().toString();
            int species = speciesSpinner.getSelectedItemPosition();
            int category = categorySpinner.getSelectedItemPosition();

            isEmpty = hasAtLeastOneCategory && TextUtils.isEmpty(weight) && TextUtils.isEmpty(customName)
                    && category == 0 && species == 0;
        }

        return isEmpty;
    }

    private void addCategory() {

        // The input mode comes from which rows updateSpinnerVisibility left visible. Mixed Bag is
        // found by comparing the spinner position with the index of its label.
        boolean isCustom = field2Layout.getVisibility() == View.VISIBLE;
        boolean isWeight = field1Layout.getVisibility() == View.VISIBLE;
        boolean isGrandSlam = grandSlamLayout.getVisibility() == View.VISIBLE;
        boolean isMixedBag = categorySpinner.getSelectedItemPosition() == categorySpinnerAdapter.indexOfItem("Mixed Bag");

        // Position 0 is the prompt entry, the null at the head of the values list in bindViews.
        if (categorySpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), R.string.error_category_please_choose_category, Toast.LENGTH_LONG).show();
            return;
        }

        // A Mixed Bag needs at least two Stringer categories already in the list. With fewer, an
        // alert is shown and nothing is added; otherwise an informational alert is shown and
        // adding continues.
        if (isMixedBag) {

            //How many categories are stringers?
            int stringers = 0;
            Iterator<Category> categoryIterator = categories.iterator();
            while (categoryIterator.hasNext()) {
                if (categoryIterator.next().getType().equalsIgnoreCase("Stringer")) {
                    stringers++;
                }
            }
            if (stringers < 2) {
                controller.showAlert(getString(R.string.dialog_mixed_bag_title), getString(R.string.dialog_mixed_bag_msg));
                return;
            } else {
                controller.showAlert(getString(R.string.dialog_mixed_bag_title), getString(R.string.dialog_mixed_bag_info_msg));
            }

        }

        // Custom mode uses the typed name; every other mode uses the selected spinner label.
        String categoryName = isCustom ? field2.getText().toString() : categorySpinner.getSelectedItem().toString();

        // Mixed Bag hides the species spinner, so its prompt position is accepted there.
        if (speciesSpinner.getSelectedItemPosition() == 0 && !isMixedBag) {
            Toast.makeText(getActivity(), R.string.error_category_please_choose, Toast.LENGTH_LONG).show();
            return;
        }

        if (isGrandSlam) {
            if (grandSlamSpinner1.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(), R.string.error_category_please_choose, Toast.LENGTH_LONG).show();
                return;
            }

            if (grandSlamSpinner2.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(), R.string.error_category_please_choose, Toast.LENGTH_LONG).show();
                return;
            }
        }

        String species = speciesSpinner.getSelectedItem().toString();

        // Both extra species are read in every mode; CategoryMatcher is told through isGrandSlam
        // whether they matter.
        String slamSpecies1 = grandSlamSpinner1.getSelectedItem().toString();
        String slamSpecies2 = grandSlamSpinner2.getSelectedItem().toString();

        // Spaces are collapsed before the duplicate check, so names that differ only in spacing
        // are compared in normalized form.
        categoryName = AppUtils.collapseSpaces(categoryName);
        species = AppUtils.collapseSpaces(species);

        if (CategoryMatcher.matchesCategory(categoryName, species, slamSpecies1, slamSpecies2, isGrandSlam, categories, this.species, tournament)) {
            if (isGrandSlam) {
                Toast.makeText(getActivity(), R.string.error_category_gs_duplicate, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.error_category_duplicate, Toast.LENGTH_LONG).show();
            }
            return;
        }

        Category category;
        // buildWeightCategory has already shown its own message when it returns null.
        if (isWeight) {
            category = buildWeightCategory(categoryName, species);
            if (category == null) {
                return;
            }
        } else {
            if (isGrandSlam) {
                // A grand slam needs three different species names. For example, A, B, A gives a
                // set of size 2 and is rejected.
                if (isSpeciesDistinct(species, slamSpecies1, slamSpecies2)) {
                    category = new Category(categoryName, species, slamSpecies1, slamSpecies2);
                } else {
                    return;
                }

            } else {
                if (isCustom) {
                    category = Category.getCustom(categoryName, species);
                } else if (isMixedBag) {
                    category = new Category(categoryName);
                } else {
                    category = new Category(categoryName, species);
                }
            }
        }

        categories.add(category);

        // Clearing the fields and resetting both spinners to the prompt returns the form to the
        // idle state that isFormValid requires.
        field1.setText(null);
        field2.setText(null);

        categoryAdapter.notifyDataSetChanged();

        speciesSpinner.setSelection(0);
        categorySpinner.setSelection(0);

        updateStepState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add_category:
                addCategory();
                break;
        }
    }

    @Override
    protected void initValidity() {

    }

    @Override
    public boolean onLeave(int direction) {
        // Categories are saved only when updateStepState reports success, so leaving with a
        // half-filled entry stores nothing.
        boolean success = updateStepState();
        if (success) {
            saveCategories();
        }
        return success;
    }

    private void saveCategories() {

        // skipSave, inherited from the base class, turns off every write made here, including the
        // one from onStop.
        if (skipSave) {
            return;
        }

        Tournament tournament = loadingState.getNewTournament();
        if (categoryAdapter != null && tournament != null) {
            // The adapter's list is what gets written, and the tournament is then set back into
            // loadingState.
            tournament.setCategories(categoryAdapter.getCategories());
            loadingState.setNewTournament(tournament);
        }
    }

    /**
     * Duplicates are detected by the size of the set: three distinct strings give a size of 3. On
     * failure a toast is shown here, so callers just return.
     */
    private boolean isSpeciesDistinct(String species1, String species2, String species3) {
        Set<String> species = new HashSet<>();
        species.add(species1);
        species.add(species2);
        species.add(species3);

        if (species.size() < 3) {
            Toast.makeText(getActivity(), R.string.error_category_duplicate_species, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }

    }

    /**
     * Empty or non-numeric text both end in the same range error, because a parse failure becomes
     * 0 and fails the check of 1 to MAX_STRINGER_VALUE. For example, "12" builds a weighted
     * Category, while "150" and "abc" are rejected.
     */
    private Category buildWeightCategory(String categoryName, String species) {
        Category category;
        if (field1.getText() != null && field1.getText().length() > 0) {
            int weight;
            try {
                weight = Integer.parseInt(field1.getText().toString());
            } catch (NumberFormatException e) {
                weight = 0;
            }
            if (weight >= 1 && weight <= MAX_STRINGER_VALUE) {
                category = new Category(categoryName, species, weight);
            } else {
                category = null;
                Toast.makeText(getActivity(), String.format(getResources().getString(R.string.error_category_stringer), 1, MAX_STRINGER_VALUE), Toast.LENGTH_LONG).show();
            }
        } else {
            category = null;
            Toast.makeText(getActivity(), String.format(getResources().getString(R.string.error_category_stringer), 1, MAX_STRINGER_VALUE), Toast.LENGTH_LONG).show();
        }

        return category;
    }

    /**
     * Each stored category calls updateName with the tournament before the same list is returned.
     * A null list is returned as null.
     */
    public List loadCategories(Tournament tournament) {
        List<Category> categories = tournament.getCategories();
        if (categories != null) {
            for (Category category : categories) {
                category.updateName(tournament);
            }
        }
        return categories;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A null parent is ignored.
        if (parent == null) {
            return;
        }

        int parentId = parent.getId();
        switch (parentId) {
            // Only the category spinner changes which rows are visible. Species selections still
            // reach updateStepState below, because isFormValid reads the species position.
            case R.id.spinner:
                updateSpinnerVisibility(position);
                break;
        }

        updateStepState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void bindViews(BaseFlags state) {
        super.bindViews(state);
        categoriesView = (RecyclerView) getView().findViewById(R.id.categories);
        grandSlamLayout = (LinearLayout) getView().findViewById(R.id.grand_slam_additional_species);
        grandSlamSpinner1 = (Spinner) grandSlamLayout.findViewById(R.id.spinner3);
        grandSlamSpinner2 = (Spinner) grandSlamLayout.findViewById(R.id.spinner4);

        separatorView = getView().findViewById(R.id.separator2);

        categoriesView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addCategoryButton = (Button) getView().findViewById(R.id.add_category);

        // Wrapping the drawable lets DrawableCompat apply the orange tint on every API level.
        Drawable red = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_circle_black_24dp));
        int color = ContextCompat.getColor(getActivity(), R.color.orange);
        DrawableCompat.setTint(red, color);

        addCategoryButton.setCompoundDrawablesWithIntrinsicBounds(red, null, null, null);

        addCategoryButton.setOnClickListener(this);

        categorySpinner = (Spinner) getView().findViewById(R.id.spinner);

        // Both lists are indexed by position, which the MODE constants depend on. The null at
        // index 0 in values is the prompt, shown through the category string at index 0 in alt.
        List values = new ArrayList(Arrays.asList(null, "Largest", "Stringer", "Wild Card", "Grand Slam", "Mixed Bag", getString(R.string.setup_tournament_division_define)));
        List alt = new ArrayList(Arrays.asList(getString(R.string.category), "Largest", "Stringer", "Wild Card", "Grandslam", "Mixed Bag", getString(R.string.setup_tournament_division_define)));
        categorySpinnerAdapter = new DivisionSpinnerAdapter2(getActivity(), values, alt);

        categorySpinner.setAdapter(categorySpinnerAdapter);

        speciesSpinner = (Spinner) getView().findViewById(R.id.spinner2);
        speciesSpinner.setOnItemSelectedListener(this);

        // Runs last because it fills the spinners and list bound just above.
        setupAdapters();
    }

    @Override
    public String getName() {
        return "CategoriesFragment";
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving on stop keeps the categories in loadingState even when the user never leaves the
        // step through onLeave.
        saveCategories();
    }

    @Override
    public void onReload() {
        // Rebuilds every adapter from loadingState, so the list shown is whatever the tournament
        // holds at that moment.
        setupAdapters();
    }

    @Override
    public ScreenType getPageType() {
        return ScreenType.CategoriesFragment;
    }

    @Override
    public void onItemRemoved(Category category) {
        // The adapter has already removed the item; removing the last one makes the step
        // incomplete again, so only the step state is refreshed.
        updateStepState();
    }

    /**
     * The species spinner and separator are shown first, so only Mixed Bag hides them. The default
     * branch covers the prompt, Largest and Wild Card, and also clears both text fields.
     */
    public void updateSpinnerVisibility(int position) {
        speciesSpinner.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);

        switch (position) {
            case MODE_STRINGER:
                field1Layout.setVisibility(View.VISIBLE);
                field2Layout.setVisibility(View.GONE);
                grandSlamLayout.setVisibility(View.GONE);
                break;
            case MODE_GRAND_SLAM:
                field1Layout.setVisibility(View.GONE);
                field2Layout.setVisibility(View.GONE);
                grandSlamLayout.setVisibility(View.VISIBLE);
                break;
            case MODE_MIXED_BAG:
                field1Layout.setVisibility(View.GONE);
                field2Layout.setVisibility(View.GONE);
                speciesSpinner.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
                grandSlamLayout.setVisibility(View.GONE);
                break;
            case MODE_DEFINED:
                field1Layout.setVisibility(View.GONE);
                field2Layout.setVisibility(View.VISIBLE);
                grandSlamLayout.setVisibility(View.GONE);
                break;
            default:
                field1.setText(null);
                field2.setText(null);
                field1Layout.setVisibility(View.GONE);
                field2Layout.setVisibility(View.GONE);
                grandSlamLayout.setVisibility(View.GONE);
                break;
        }

    }
}
