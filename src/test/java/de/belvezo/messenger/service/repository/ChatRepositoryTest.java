/*
 * Before each test, connects the ServiceManager to the Robolectric application and registers one
 * account. The tests check chat lookup by type through the chat repository and participant
 * deletion through the group repository.
 */
package de.belvezo.messenger.service.repository;

import static org.junit.Assert.assertEquals;

import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Type;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ChatRepositoryTest {

    private ChatRepository chatRepository;
    private GroupChatRepository groupChatRepository;

    @Before
    public void connect() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        serviceManager.connect(RuntimeEnvironment.getApplication());
        // The account is registered before the repositories are fetched and used.
        serviceManager.getAccountRepository().register("4915100000001@chat.example", null, "4915100000001", false);
        chatRepository = serviceManager.getChatRepository();
        groupChatRepository = serviceManager.getGroupChatRepository();
    }

    @Test
    public void chatsAreFoundByTheirType() {
        // The fourth argument is true only for the group.
        chatRepository.save("anna@chat.example", "Anna", null, false, Type.CHAT);
        chatRepository.save("team@conference.chat.example", "Team", null, true, Type.GROUP);
        chatRepository.save("news@bot.chat.example", "News", null, false, Type.BOT);

        // Asking for GROUP and BOT leaves out Anna's CHAT entry, and comparing as sets ignores the
        // order.
        assertEquals(Set.of("team@conference.chat.example", "news@bot.chat.example"),
                new HashSet<>(chatRepository.getAllJids(List.of(Type.GROUP, Type.BOT))));
        assertEquals(Type.BOT, chatRepository.get("news@bot.chat.example").getType());
        // Two JIDs of different types give two chats.
        assertEquals(2, chatRepository.getAllByJids(List.of("anna@chat.example", "news@bot.chat.example")).size());
    }

    @Test
    public void deletingParticipantsRemovesExactlyThose() {
        String group = "team@conference.chat.example";
        groupChatRepository.addMembers(group, List.of("a@chat.example", "b@chat.example", "c@chat.example"));

        // Removes the first and third members, so only the middle one should remain.
        groupChatRepository.deleteParticipants(group, List.of("a@chat.example", "c@chat.example"));

        assertEquals(List.of("b@chat.example"), groupChatRepository.getMembersJid(group));
    }
}
