/*
 * Holds one process-wide set of services and repositories that the rest of the app reads through
 * getters. Each getter returns null until connect has run: connect builds the config, file and
 * album services, the database handler and the repositories in dependency order. It then
 * initialises SSL and uses the resulting socket factory and trust manager to build the remote API
 * services. disconnect closes the database and clears the context, and isConnected reports only
 * whether a context is held.
 */
package de.belvezo.messenger.service;

import android.content.Context;

import de.belvezo.messenger.api.BotService;
import de.belvezo.messenger.api.ContactService;
import de.belvezo.messenger.api.GroupService;
import de.belvezo.messenger.api.MessageService;
import de.belvezo.messenger.api.NotificationService;
import de.belvezo.messenger.api.ProfilePictureService;
import de.belvezo.messenger.api.UserService;
import de.belvezo.messenger.api.VoiceAppApiBuilder;
import de.belvezo.messenger.service.domain.DatabaseHandler;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.service.repository.ChatRepository;
import de.belvezo.messenger.service.repository.ContactRepository;
import de.belvezo.messenger.service.repository.GroupChatRepository;
import de.belvezo.messenger.service.repository.GroupEventRepository;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.service.repository.MetadataRepository;
import de.belvezo.messenger.util.SSLManager;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import timber.log.Timber;

public class ServiceManager {

    private static final String TAG = "ServiceManager";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ServiceManager instance = null;

    private Context context;

    private ConfigService configService;
    private FileSystemService fileSystemService;
    private AlbumService albumService;
    private GroupService groupService;
    private BotService botService;
    private MessageService messageService;
    private NotificationService notificationService;
    private ProfilePictureService profilePictureService;
    private UserService userService;
    private ContactService contactService;
    private DownloadService downloadService;
    private AdService adService;
    private PurchaseService purchaseService;

    private DatabaseHandler databaseHandler;

    private MetadataRepository metadataRepository;
    private AccountRepository accountRepository;
    private ChatRepository chatRepository;
    private MessageRepository messageRepository;
    private ContactRepository contactRepository;
    private GroupEventRepository groupEventRepository;
    /**
     * Holds the GroupChatRepository despite its name; getGroupChatRepository returns it.
     */
    private GroupChatRepository groupChatService;

    /**
     * The first call creates the instance; it stays unconnected until connect is called.
     */
    public static ServiceManager getInstance() {

        if (instance == null) {
            instance = new ServiceManager();
        }

        return instance;
    }

    /**
     * Repositories need the database handler and the repositories they take as arguments, so the
     * construction order below has to be kept: metadata, then account, group events, contacts,
     * messages, group chats and chats.
     */
    public void connect(Context context) {

        // Set first; it is cleared again if the method returns early below.
        this.context = context;

        this.configService = new ConfigService();
        this.fileSystemService = new FileSystemService(context);
        this.albumService = new AlbumService(context);
        this.databaseHandler = new DatabaseHandler(context);
        this.metadataRepository = new MetadataRepository(this.databaseHandler);
        this.accountRepository = new AccountRepository(this.databaseHandler, this.metadataRepository);
        this.groupEventRepository = new GroupEventRepository(this.databaseHandler, this.accountRepository);
        // Contact, group chat and chat repositories also receive the file system service built
        // above, so it must exist before them.
        this.contactRepository = new ContactRepository(this.databaseHandler, this.metadataRepository, this.fileSystemService);
        this.messageRepository = new MessageRepository(this.databaseHandler, this.accountRepository, this.contactRepository, this.metadataRepository);
        this.groupChatService = new GroupChatRepository(this.databaseHandler, this.metadataRepository, this.messageRepository, this.groupEventRepository, this.accountRepository, this.contactRepository, this.fileSystemService);
        this.chatRepository = new ChatRepository(this.databaseHandler, this.accountRepository, this.metadataRepository, this.messageRepository, this.groupEventRepository, this.fileSystemService);

        final SSLManager sslManager = SSLManager.getInstance();

        try {
            // If init fails, the remote API services, the download, ad and purchase services are
            // not built in this call and isConnected reports false.
            SSLManager.getInstance().init();
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "Failed to init ssl manager.");
            this.context = null;
            return;
        }

        // Socket factory and trust manager are read only after a successful init.
        final SSLSocketFactory sslSocketFactory = sslManager.getSocketFactory();
        final X509TrustManager trustManager = sslManager.getTrustManager();

        // URL, credentials and both timeouts come from ConfigService; every API interface below is
        // built from this one builder and so shares these settings.
        final VoiceAppApiBuilder voiceAppApiBuilder = new VoiceAppApiBuilder(this.configService.getVoiceAppApiURL(),
                this.configService.getVoiceAppApiUser(), this.configService.getVoiceAppApiPassword(),
                this.configService.getConnectTimeout(), this.configService.getReadWriteTimeout(), sslSocketFactory,
                trustManager);

        this.groupService = voiceAppApiBuilder.buildService(GroupService.class);
        this.botService = voiceAppApiBuilder.buildService(BotService.class);
        this.messageService = voiceAppApiBuilder.buildService(MessageService.class);
        this.notificationService = voiceAppApiBuilder.buildService(NotificationService.class);
        this.profilePictureService = voiceAppApiBuilder.buildService(ProfilePictureService.class);
        this.userService = voiceAppApiBuilder.buildService(UserService.class);
        this.contactService = voiceAppApiBuilder.buildService(ContactService.class);

        // Downloads use the same connect and read/write timeouts as the API, but not the SSL
        // settings.
        this.downloadService = new DownloadService(this.configService.getConnectTimeout(), this.configService.getReadWriteTimeout());
        this.adService = new AdService(context);
        this.purchaseService = new PurchaseService(context);
    }

    /**
     * Only the database is closed; the other services and repositories stay referenced until the
     * next connect replaces them.
     */
    public void disconnect() {

        if (this.databaseHandler != null) {
            this.databaseHandler.close();
        }

        this.context = null;
    }

    /**
     * True after a successful connect and false after disconnect or after a failed SSL init.
     */
    public boolean isConnected() {
        return this.context != null;
    }

    public ConfigService getConfigService() {
        return this.configService;
    }

    public FileSystemService getFileSystemService() {
        return this.fileSystemService;
    }

    public AlbumService getAlbumService() {
        return this.albumService;
    }

    public GroupService getGroupService() {
        return this.groupService;
    }

    public BotService getBotService() {
        return this.botService;
    }

    public MessageService getMessageService() {
        return this.messageService;
    }

    public NotificationService getNotificationService() {
        return this.notificationService;
    }

    public ProfilePictureService getProfilePictureService() {
        return this.profilePictureService;
    }

    public UserService getUserService() {
        return this.userService;
    }

    public ContactService getContactService() {
        return this.contactService;
    }

    public DownloadService getDownloadService() {
        return this.downloadService;
    }

    public AdService getAdService() {
        return this.adService;
    }

    public PurchaseService getPurchaseService() {
        return this.purchaseService;
    }

    public DatabaseHandler getDatabaseHandler() {
        return this.databaseHandler;
    }

    public MessageRepository getMessageRepository() {
        return this.messageRepository;
    }

    public MetadataRepository getMetadataRepository() {
        return this.metadataRepository;
    }

    public AccountRepository getAccountRepository() {
        return this.accountRepository;
    }

    public ContactRepository getContactRepository() {
        return this.contactRepository;
    }

    public ChatRepository getChatRepository() {
        return this.chatRepository;
    }

    public GroupChatRepository getGroupChatRepository() {
        return this.groupChatService;
    }

    public GroupEventRepository getGroupEventRepository() {
        return this.groupEventRepository;
    }
}
