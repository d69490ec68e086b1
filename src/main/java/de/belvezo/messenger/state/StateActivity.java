/*
 * Lets the user choose their online status from a list. Row 0 holds the last custom text saved in
 * Settings, and the remaining rows come from R.array.all_states. The row whose text equals the
 * state stored in MetadataRepository for the account's JID starts checked. Clicking a row checks
 * it, stores its text and calls sendOnlineState. The edit button opens an edit screen whose result
 * returns through onActivityResult and is then selected through the same click listener.
 */
package de.belvezo.messenger.state;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.common.AbstractToolbarActivity;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.MetadataRepository;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.Settings;
import de.belvezo.messenger.util.ToastUtil;
import de.belvezo.messenger.util.list.DefaultDividerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class StateActivity extends AbstractToolbarActivity {

    /**
     * Matches the edit screen's result to this activity in onActivityResult.
     */
    private static final int EDIT_STATE_REQUEST_CODE = 0;

    private final MetadataRepository metadataRepository = ServiceManager.getInstance().getMetadataRepository();
    private final AccountRepository accountRepository = ServiceManager.getInstance().getAccountRepository();

    private StateAdapter stateAdapter;
    private StateCheckListener stateCheckListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setToolbarTitle(R.string.state);
        Objects.requireNonNull(super.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = super.findViewById(R.id.stateList);
        // The listener is kept in a field so onActivityResult can reuse its selection logic.
        stateAdapter = new StateAdapter(this, createCheckStates(), stateCheckListener = new StateCheckListener());
        recyclerView.setAdapter(stateAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DefaultDividerItem(this));
    }

    private List<StateAdapter.CheckState> createCheckStates() {
        List<StateAdapter.CheckState> checkStates = new ArrayList<>();
        // Copied into an ArrayList because Arrays.asList is fixed-size and the insert below would
        // otherwise throw.
        List<String> states = new ArrayList<>(getTemplateStates());
        // The custom slot always takes index 0; a null value still yields a row, which is
        // unchecked and has no name.
        states.add(0, getLastEditState());
        for (String state : states) {
            String jid = accountRepository.getJID();
            // Without a JID no rows are added at all; with a JID and, say, five templates the list
            // has six rows.
            if (jid != null) {
                checkStates.add(new StateAdapter.CheckState(state != null && state.equals(metadataRepository.getState(jid)), state));
            }
        }
        return checkStates;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_state;
    }

    private List<String> getTemplateStates() {
        return Arrays.asList(getResources().getStringArray(R.array.all_states));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_STATE_REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                String status = extras.getString("editText");
                // Template indices are shifted by one because row 0 holds the custom text, so a
                // text equal to the second template (index 1) selects row 2.
                int index = getTemplateStates().indexOf(status);

                if(index > -1) {
                    index++;
                    // Text that already exists as a template leaves the custom slot unchanged;
                    // that template row is selected instead and a toast is shown.
                    ToastUtil.showShort(this,R.string.exist_state);
                } else {
                    index = 0;
                    // Row 0 is renamed in place and the text is persisted, so the next
                    // createCheckStates call restores it.
                    stateAdapter.getItem(0).setName(status);
                    setLastEditState(status);
                }

                // Passes null for the view because onClick only uses the position.
                stateCheckListener.onClick(null, index);
            }
        }
    }

    private String getLastEditState() {
        return Settings.Companion.getLastEditState(this);
    }

    private void setLastEditState(final String lastEditState) {
        Settings.Companion.setLastEditState(this, lastEditState);
    }

    private class StateCheckListener implements StateAdapterListener {

        @Override
        public void onClick(View view, int position) {
            List<StateAdapter.CheckState> items = stateAdapter.getItems();
            // A single pass sets each row's flag to whether it is the clicked position and stores
            // the clicked row's text as the state.
            for (int i = 0; i < items.size(); i++) {
                boolean checked = i == position;
                StateAdapter.CheckState item = items.get(i);
                // A row without a name cannot become the state, so a toast is shown and the method
                // returns before the adapter is refreshed.
                if (!item.hasName() && checked) {
                    ToastUtil.showLong(StateActivity.this,R.string.empty_state);
                    return;
                }
                item.setChecked(checked);
                if (checked) {
                    metadataRepository.setState(accountRepository.getJID(), item.getName());
                    ChatManager.INSTANCE.sendOnlineState();
                }
            }
            stateAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLongClick(View view, int position) {
            //Nothing to do
        }

        @Override
        public void onEditState(View view, int position) {
            // The edit screen always edits row 0 and is prefilled with its current name; the
            // string resources and 120 are passed through to openEditActivity.
            ActivityManager.openEditActivity(StateActivity.this, EDIT_STATE_REQUEST_CODE,  R.string.edit_state, R.string.state, stateAdapter.getItem(0).getName(), R.string.empty_state, 120);
        }
    }
}
