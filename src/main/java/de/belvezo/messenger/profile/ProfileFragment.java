/*
 * Profile screen that shows the account's name, nickname, phone number, status text and profile
 * visibility, with an edit button for each editable field. Each button checks connectivity through
 * NetworkManager and then opens an editor activity. The results come back through launchers
 * registered in onAttach; these update the shown text and, for name and visibility, launch a
 * coroutine carrying the new value. The name and nickname fields hold the latest values so the
 * editors open prefilled. A broadcast receiver, registered in onAttach and unregistered in
 * onDestroy, updates the visibility label when a visibility broadcast arrives.
 */
package de.belvezo.messenger.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Account;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.MetadataRepository;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.PhoneUtil;

public class ProfileFragment extends Fragment {

    /**
     * Action the receiver listens for; the broadcast's boolean publicly extra decides the new
     * label.
     */
    private static final String UPDATE_PROFILE_PUBLICLY_ACTION = "de.belvezo.messenger.chat.profilepublicly";

    private final AccountRepository accountRepository = ServiceManager.getInstance().getAccountRepository();
    private final MetadataRepository metadataRepository = ServiceManager.getInstance().getMetadataRepository();

    private EmojiTextView nameTextView;
    private EmojiTextView nicknameTextView;
    /**
     * Latest known values, seeded from the account and replaced by editor results, so the next
     * edit opens with them.
     */
    private String name;
    private String nickname;
    private UpdateProfilePubliclyReceiver updateProfilePubliclyReceiver;
    private EmojiTextView stateTextView;
    private TextView visibilityTextView;
    private ImageView nameEditButton;
    private ImageView nicknameEditButton;
    private ImageView visibilityEditButton;
    /**
     * Read on each view creation. When it is null, the text fields keep their layout defaults,
     * name and nickname stay null for the editors, and onResume skips the status refresh.
     */
    private Account account;
    private ActivityResultLauncher<Intent> startForEditTextResult;
    private ActivityResultLauncher<Intent> startForProfileVisibilityResult;
    private NicknameEditResultLauncher nicknameEditResultLauncher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        nameTextView = view.findViewById(R.id.nameTextView);
        nameEditButton = view.findViewById(R.id.nameEditButton);
        nameEditButton.setOnClickListener(new OpenEditActivity());
        nicknameTextView = view.findViewById(R.id.nicknameTextView);
        nicknameEditButton = view.findViewById(R.id.nicknameEditButton);
        nicknameEditButton.setOnClickListener(new OpenNicknameActivity());
        TextView phoneNumberTextView = view.findViewById(R.id.phoneNumberTextView);
        stateTextView = view.findViewById(R.id.stateTextView);
        ImageView stateEditButton = view.findViewById(R.id.stateEditButton);
        stateEditButton.setOnClickListener(new OpenStateActivity());
        visibilityTextView = view.findViewById(R.id.visibilityTextView);
        visibilityEditButton = view.findViewById(R.id.visibilityEditButton);
        visibilityEditButton.setOnClickListener(new OpenProfileVisibilityActivity());

        account = accountRepository.getAccount();
        if (account != null) {
            name = account.name;
            nickname = account.nickname;
            nameTextView.setText(name);
            nicknameTextView.setText(nickname);
            phoneNumberTextView.setText(PhoneUtil.formatToInternational(account.phoneNumber));
            updateVisibilityText(account.getPublicly());
        }

        return view;
    }

    /**
     * Clears the name, nickname and visibility click listeners and unregisters the receiver
     * created in onAttach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        nameEditButton.setOnClickListener(null);
        nicknameEditButton.setOnClickListener(null);
        visibilityEditButton.setOnClickListener(null);
        if (updateProfilePubliclyReceiver != null) {
            BroadcastManager.unregisterReceiver(requireContext(), updateProfilePubliclyReceiver);
        }
    }

    /**
     * Reloads the status text on every resume, so a status edited in the activity opened by
     * OpenStateActivity, which returns no result here, appears once this fragment is back in
     * front.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (account != null) {
            String state = metadataRepository.getState(account.jid);
            stateTextView.setText(state);
        }
    }

    /**
     * Launchers are registered here because registerForActivityResult must be called before the
     * fragment reaches STARTED.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Name editor result: on RESULT_OK with extras, the editText value becomes the name, is
        // shown at once and is passed to UpdateProfileNameCoroutine; a cancelled editor or missing
        // data changes nothing.
        startForEditTextResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                // getString returns null when the editText key is absent, and that
                                // null is then shown and passed on.
                                name = extras.getString("editText");
                                nameTextView.setText(name);
                                CoroutineManager.INSTANCE.launch(new UpdateProfileNameCoroutine(requireContext(), name));
                            }
                        }
                    }
                });
        // This callback only updates the field and the label here; unlike the name and visibility
        // results, it launches no coroutine.
        nicknameEditResultLauncher = new NicknameEditResultLauncher(this, nickname -> {
            this.nickname = nickname;
            nicknameTextView.setText(nickname);
            return null;
        });
        // Visibility editor result, handled like the name result but read from the
        // profileVisibility extra and passed to UpdateProfileVisibilityCoroutine.
        startForProfileVisibilityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                // getBoolean returns false when the key is absent, so a result
                                // without the key shows as private.
                                boolean publicly = extras.getBoolean("profileVisibility");
                                updateVisibilityText(publicly);
                                CoroutineManager.INSTANCE.launch(new UpdateProfileVisibilityCoroutine(requireContext(), publicly));
                            }
                        }
                    }
                });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_PROFILE_PUBLICLY_ACTION);
        updateProfilePubliclyReceiver = new UpdateProfilePubliclyReceiver();
        BroadcastManager.registerReceiver(getContext(), updateProfilePubliclyReceiver, intentFilter);
    }

    /**
     * Maps the flag to the publicly or privately string; called from view creation, from the
     * visibility result and from the receiver.
     */
    private void updateVisibilityText(boolean publicly) {
        if (publicly) {
            visibilityTextView.setText(R.string.publicly);
        } else {
            visibilityTextView.setText(R.string.privately);
        }
    }

    /**
     * Opens the name editor through startForEditTextResult with the current name; nothing happens
     * while checkConnected reports no connection.
     */
    private class OpenEditActivity implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (NetworkManager.INSTANCE.checkConnected(requireContext())) {
                ActivityManager.openEditActivity(getContext(), startForEditTextResult, R.string.edit_name, R.string.name, name, R.string.empty_name, 30);
            }
        }
    }

    /**
     * Opens the nickname editor prefilled with the current nickname; its result arrives through
     * the launcher held by NicknameEditResultLauncher.
     */
    private class OpenNicknameActivity implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (NetworkManager.INSTANCE.checkConnected(requireContext())) {
                ActivityManager.openEditNicknameActivity(requireContext(), nicknameEditResultLauncher.getStartForEditNicknameResult(), nickname);
            }
        }
    }

    private class OpenProfileVisibilityActivity implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (NetworkManager.INSTANCE.checkConnected(requireContext())) {
                ActivityManager.openProfileVisibilityActivity(getContext(), startForProfileVisibilityResult);
            }
        }
    }

    /**
     * Passes this fragment instead of a launcher; the updated status is read back in onResume.
     */
    private class OpenStateActivity implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (NetworkManager.INSTANCE.checkConnected(requireContext())) {
                ActivityManager.openStateActivity(ProfileFragment.this);
            }
        }
    }

    /**
     * Only relabels visibility from the publicly extra, and treats a missing extra as false; it
     * neither stores anything nor updates account.
     */
    private class UpdateProfilePubliclyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(UPDATE_PROFILE_PUBLICLY_ACTION)) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        boolean publicly = extras.getBoolean("publicly");
                        updateVisibilityText(publicly);
                    }
                }
            }
        }
    }

}
