/*
 * Turns typed text into Emailable tokens. When the library needs a default object, defaultObject
 * scans the space-separated chunks for the first valid email and builds a Host from it.
 * getViewForObject draws each token from the token_contact layout with a name and a photo. A
 * watcher, added together with the library's own listeners, starts completion once the text ends
 * in a space and contains '@', so typing an address and then a space commits it.
 */
package com.lorvebex.android.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvebex.android.R;
import com.lorvebex.android.model.Host;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.Emailable;
import com.tokenautocomplete.TokenCompleteTextView;

public class ContactsCompletionView extends TokenCompleteTextView<Emailable> {

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Host defaultObject(String text) {
        Host result = null;

        if (text.indexOf('@') != -1) {
            // Each pair of spaces becomes one before splitting on single spaces, which cuts down
            // the empty chunks.
            text = text.replaceAll("  ", " ");
            String[] chunks = text.split(" ");
            for (String chunk : chunks) {
                if (AppUtils.isValidEmail(chunk)) {
                    // The text before '@' goes in as the first argument and the whole chunk as the
                    // second; the loop stops at the first match.
                    result = new Host(chunk.substring(0, chunk.indexOf('@')), chunk);
                    break;
                }
            }
        }

        return result;
    }

    @Override
    protected View getViewForObject(Emailable user) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent lets the inflater build layout params, and attachToRoot false leaves
        // attaching the view to the library.
        ViewGroup view = (ViewGroup) l.inflate(R.layout.token_contact, (ViewGroup) getParent(), false);

        TextView tv = (TextView) view.findViewById(R.id.name);
        tv.setText(user.getName());

        SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.photo);
        img.setImageURI(user.getPhotoUri());

        return view;
    }

    private TextWatcher completionWatcher;

    @Override
    protected void addListeners() {
        super.addListeners();
        // The library's listeners are added first; the completion watcher is added only when the
        // view has text to watch.
        if (getText() != null)
            addTextChangedListener(completionWatcher = new CompletionTextWatcher());
    }

    private class CompletionTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            if (text.endsWith(" ")) {
                if (text.contains("@")) {
                    ContactsCompletionView.this.performCompletion();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }

    }

}
