/*
 * A proposal step where the user explains why the challenge matters, with the challenge title
 * shown above for context. onCreateView binds both views and attaches a watcher that saves each
 * change to the explanation. On each resume, updateFields reloads the title and the explanation
 * from the challenge handler, so the page reflects the handler's current state.
 */
package com.syreno.nextinit.challenges.propose.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syreno.nextinit.R;

public class WhyIsImportantChallengeProposePageFragment extends ChallengeProposePageBaseFragment {

    private EditText whyIsImportantEditText;
    /**
     * Only displays the title held by the challenge handler; nothing on this page writes it back.
     */
    private TextView challengeTitle;

    @Override
    public String getPageTitle(Context c) {
        return c.getString(R.string._challenge_propose_why_is_important_title);
    }

    @Override
    public String getPageDetail(Context c) {
        return c.getString(R.string._challenge_propose_why_is_important_subtitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_propose_challenge_page_layout_why_is_important, container, false);
        whyIsImportantEditText = (EditText)v.findViewById(R.id.challenge_why_is_important);
        challengeTitle = (TextView) v.findViewById(R.id.challenge_title);
        // The watcher is attached before onResume calls updateFields, so the setText there
        // triggers one save of the value just loaded.
        whyIsImportantEditText.addTextChangedListener(getWhyIsImportantTextWatcher());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFields();
    }

    @Override
    public void updateFields() {
        challengeTitle.setText(getChallengeHandler().getChallengeTitle());
        whyIsImportantEditText.setText(getChallengeHandler().getWhyIsImportant());
    }

    private TextWatcher getWhyIsImportantTextWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change saves the full text of the field, so the handler always holds its
                // latest content.
                saveWhyIsImportant(s.toString());
            }
        };
    }

}
