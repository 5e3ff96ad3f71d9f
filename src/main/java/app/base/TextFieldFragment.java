/*
 * Base class for form fragments. It stores an optional StepValidityListener and provides
 * ErrorClearingWatcher, a TextWatcher that passes each text callback, together with its field and
 * frame, to overridable hooks whose default bodies do nothing. Subclasses attach one watcher per
 * field and override validateField.
 */
package app.base;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lorvebex.android.views.CustomErrorEditLayout;

import app.model.BaseFlags;

public abstract class TextFieldFragment<FT extends BaseFlags>
        extends TournamentFragment<FT> {

    /**
     * Set through setListener; nothing in this class calls it, so reporting validity is left to
     * subclasses.
     */
    protected StepValidityListener listener;

    protected void validateField(final EditText field, final CustomErrorEditLayout layout) {
    }

    protected void onBeforeTextChange(final CharSequence sequence, final int start, final int count,
                                      final int after, final EditText field,
                                      final CustomErrorEditLayout layout) {

    }

    protected void onTextChange(final CharSequence sequence, final int start, final int before,
                                final int count,
                                final EditText field, final CustomErrorEditLayout layout) {
    }

    public void setListener(final StepValidityListener listener) {
        this.listener = listener;
    }

    public interface StepValidityListener {
        void onStepValid();

        void onStepInvalid();
    }

    /**
     * An inner, non-static class, so its callbacks reach the enclosing fragment's overrides.
     * afterTextChanged maps to validateField, so validation sees the text as it stands after each
     * edit.
     */
    public class ErrorClearingWatcher implements TextWatcher {

        private EditText field;
        private CustomErrorEditLayout layout;

        public ErrorClearingWatcher(final EditText field, final CustomErrorEditLayout layout) {
            this.field = field;
            this.layout = layout;
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            validateField(field, layout);
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i,
                                      final int i1, final int i2) {
            // Arguments keep TextWatcher order: start, count, after here, and start, before, count
            // in onTextChanged.
            onBeforeTextChange(charSequence, i, i1, i2, field, layout);
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int i, final int i1,
                                  final int i2) {
            onTextChange(charSequence, i, i1, i2, field, layout);
        }
    }
}
