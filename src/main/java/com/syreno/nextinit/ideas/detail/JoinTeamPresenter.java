/*
 * Shows a dialog where the user writes a message to join an idea's team, with the title and
 * description filled in from the idea. The Send button validates the text and passes it to the
 * listener, but it leaves the dialog open. The caller then drives the dialog: showLoading while
 * the request runs, then showError or hide when it ends. After construction, show must be called
 * to display the dialog.
 */
package com.syreno.nextinit.ideas.detail;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.framework.library.util.Functions;
import com.syreno.nextinit.R;
import com.syreno.nextinit.model.Idea;

class JoinTeamPresenter
{
    private final JoinTeamPresenterListener listener;

    interface JoinTeamPresenterListener
    {
        void onSend(String text);
    }

    JoinTeamPresenter(Activity activity, Idea idea, JoinTeamPresenterListener listener)
    {
        this.listener = listener;

        // The layout is inflated with no parent because the dialog supplies its own container
        // through setView.
        View alertLayout = activity.getLayoutInflater().inflate(R.layout.dialog_join_team, null);
        flLoading = (FrameLayout) alertLayout.findViewById(R.id.dialog_join_team_loading_framelayout);
        tilText = (TextInputLayout)alertLayout.findViewById(R.id.dialog_join_team_search_textinput);
        etText = (EditText) alertLayout.findViewById(R.id.dialog_join_team_text);
        tvTitle = (TextView)alertLayout.findViewById(R.id.dialog_join_team_title_textview);
        tvDescription = (TextView)alertLayout.findViewById(R.id.dialog_join_team_description_textview);
        btSend = (Button)alertLayout.findViewById(R.id.dialog_join_team_send_button);
        btCancel = (Button)alertLayout.findViewById(R.id.dialog_join_team_cancel_button);
        tvTitle.setText(tvTitle.getContext().getString(R.string.title_join_idea, idea.getTitle()));
        // The description names the owner, or shows the anonymous label when the idea is
        // anonymous.
        tvDescription.setText(tvDescription.getContext().getString(R.string.description_join_idea,
                idea.isAnonymous() ? tvDescription.getContext().getString(R.string.com_syreno_nextinit_nextinit_idea_detail_anonymous_title) : idea.getOwnerName()));
        // The listeners are attached before the dialog exists. This works because they read the
        // dialog field only when clicked, after the constructor has assigned it.
        setListeners();
        dialog = new AlertDialog.Builder(activity).setView(alertLayout).create();
    }

    /**
     * Hides the loading overlay and shows the message under the text field, leaving the dialog
     * open so the user can edit and send again.
     */
    void showError(String error)
    {
        flLoading.setVisibility(View.GONE);
        tilText.setError(error);
        tilText.setErrorEnabled(true);
    }

    void showLoading()
    {
        // Blocking cancel while loading keeps the user from dismissing the dialog in the middle of
        // a request; hide makes it cancelable again.
        dialog.setCancelable(false);
        flLoading.setVisibility(View.VISIBLE);
    }

    void show()
    {
        dialog.show();
    }

    void hide()
    {
        if(dialog!=null)
        {
            // Cancelability is restored before dismissing, so a dialog shown again after a loading
            // phase can be closed with back or an outside tap.
            dialog.setCancelable(true);
            dialog.dismiss();
        }
        if(flLoading!=null)
            flLoading.setVisibility(View.GONE);
    }

    private boolean validateFields()
    {
        // Only an empty string fails; whitespace such as "  " passes, since the text is not
        // trimmed.
        boolean valid =!etText.getText().toString().isEmpty();
        //Set errors when required
        if(!valid)
        {
            tilText.setError(tilText.getContext().getString(R.string.not_empty));
            tilText.setErrorEnabled(true);

        }
        else
        {
            // Clearing and disabling the error removes a message left over from an earlier failed
            // check or from showError.
            tilText.setError("");
            tilText.setErrorEnabled(false);
        }
        return valid;
    }

    private void setListeners()
    {
        btCancel.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            Functions.hideKeyboard(dialog.getContext(),etText);
                                            dialog.dismiss();
                                        }
                                    }
        );

        btSend.setOnClickListener(new View.OnClickListener()
                                  {
                                      @Override
                                      public void onClick(View view)
                                      {
                                          // On invalid input the error set by validateFields stays
                                          // visible and nothing is sent. On valid input the
                                          // keyboard is hidden before the listener receives the
                                          // text.
                                          if(validateFields())
                                          {
                                              Functions.hideKeyboard(dialog.getContext(),etText);
                                              listener.onSend(etText.getText().toString());
                                          }
                                      }
                                  }
        );
    }

    private TextInputLayout tilText;
    private FrameLayout flLoading;
    private EditText etText;
    private TextView tvTitle;
    private TextView tvDescription;
    private Button btSend;
    private Button btCancel;
    private AlertDialog dialog;
}
