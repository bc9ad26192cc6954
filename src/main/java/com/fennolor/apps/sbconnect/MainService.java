/*
 * Keeps a long-running service that mirrors the connected speaker's state in the status bar.
 * Device broadcasts and start commands are funnelled into a main-thread Handler by message code: 3
 * rebuilds the notifications through showNotification, 1 re-runs initService, 5 may open
 * MainActivity, and 6 stops the service. While a supported device is remotely connected, the
 * service runs in the foreground with a battery-level notification. In card or USB host mode that
 * notification shows a play/pause mini player, and a separate firmware-update notification appears
 * when updates exist; otherwise both are removed. deviceManager and device are shared by all these
 * paths and are set in onCreate before any receiver is registered.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.LocalMusicManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;

public class MainService extends Service
{
    private static final String TAG = "SBConnect.MainService";

    /**
     * Fetched from AppServices in onCreate and again in initService, together with device below;
     * every notification and playback path dereferences both, so they must be set before any
     * message 3 or 5 is handled.
     */
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    /**
     * Guards registerReceivers and unregisterReceivers, so repeated initService calls register
     * each receiver once and teardown only unregisters receivers that were registered.
     */
    private boolean receiversRegistered = false;
    private LocalMusicManager musicManager = null;

    public Context appContext = null;
    private boolean serviceActive = false;
    private boolean exitRequested = false;
    private boolean updating = false;
    private boolean refreshing = false;
    private boolean foregroundShown = false;

    /**
     * Built once by createMiniPlayer and then reused; each notification rebuild only changes its
     * icons and texts through updateMiniPlayer.
     */
    private RemoteViews miniPlayerViews = null;
    /**
     * Zero means unset. showNotification stamps the current time on the first connected rebuild
     * and reuses it as the notification's when value, so later refreshes keep the same time; it is
     * reset to zero once the device is gone.
     */
    private long notificationStartTime = 0;

    private MediaSessionCompat mediaSession = null;

    /**
     * Built with the no-argument Handler constructor on the thread that creates the service, which
     * for a Service is the main thread, so every message runs there, one at a time and interleaved
     * with the receivers' onReceive calls. Senders usually call removeMessages before sending, so
     * at most one message of a given code waits at a time.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    Log.info(TAG, "[MSG_INIT_SERVICE]");
                    initService();
                    break;
                case 2:
                    Log.info(TAG, "[MSG_REFRESH_DEVICE]");
                    break;
                case 3:
                    Log.info(TAG, "[MSG_FIRE_NOTIFICATION]");
                    showNotification();
                    break;
                case 4:
                    Log.info(TAG, "[MSG_UPDATE_BATTERY]");
                    break;
                case 5:
                    // Bring the app to the front when a supported device is present but not remotely connected
                    if (deviceManager.isSupportedType(device.type) && !deviceManager.isRemoteConnected())
                    {
                        Intent intent = new Intent(MainService.this, MainActivity.class);
                        intent.putExtra("no_splash", true);
                        intent.putExtra("first_start", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                        // NEW_TASK is needed because a Service is not an Activity context;
                        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing
                        // MainActivity on top instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
                case 6:
                    Log.info(TAG, "[MSG_EXIT]");
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the ten logic actions registered in registerReceivers. Most only queue a
     * notification rebuild; connect and connection-state change also mark sound-experience
     * profiles for refresh, and REFRESH_DEVICE reloads effects and cards first.
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected"))
            {
                Log.info(TAG, "ACTION_ON_DEVICE_CONNECTED");
                if (handler != null)
                {
                    // Removing before sending coalesces a burst of broadcasts: three actions
                    // arriving before the handler runs leave a single message 3 in the queue, so
                    // the notification is rebuilt once.
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
                // Set on connect and on connection-state change, but not on disconnect.
                SbxSoundExpProfileManager.refreshPending = true;
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected"))
            {
                Log.info(TAG, "ACTION_ON_DEVICE_DISCONNECTED");
                if (handler != null)
                {
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged"))
            {
                Log.info(TAG, "ACTION_ON_CONNECTION_STATE_CHANGED");
                if (handler != null)
                {
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
                SbxSoundExpProfileManager.refreshPending = true;
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceReady"))
            {
                Log.info(TAG, "ACTION_ON_DEVICE_READY");
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE"))
            {
                Log.info(TAG, "ACTION_REFRESH_DEVICE");
                // Effects and cards are reloaded before the rebuild is queued, so
                // showNotification's card lookup reads the fresh lists.
                SbxEffectsManager.loadAllEffects(MainService.this);
                SbxCardsManager.loadAllCards(MainService.this);
                if (handler != null)
                {
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE"))
            {
                Log.info(TAG, "ACTION_REFRESH_DEVICE_MODE");
                if (handler != null)
                {
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO"))
            {
                Log.info(TAG, "ACTION_REFRESH_BATTERY_INFO");
                if (handler != null)
                {
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON"))
            {
                Log.info(TAG, "ACTION_REFRESH_HW_BUTTON");
                if (handler != null)
                {
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
            {
                Log.info(TAG, "ACTION_REFRESH_VIEW");
                if (handler != null)
                {
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL"))
            {
                Log.info(TAG, "ACTION_REFRESH_VOLUME_LEVEL");
            }
        }
    };

    /**
     * Registered in registerReceivers with CONNECTIVITY_ACTION only; both of its branches log and
     * take no further action.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {
                Log.info(TAG, "[BroadcastListener] recv CONNECTIVITY_ACTION.");

                if (Utils.isNetworkConnected(context))
                {
                }
            }
            else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action))
            {
                Log.info(TAG, "[BroadcastListener] recv ACTION_CONNECTION_STATE_CHANGED.");

                int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);

                if (state == BluetoothA2dp.STATE_CONNECTED)
                {
                }
            }
        }
    };

    /**
     * The single place where foreground mode starts or stops, rebuilt from the current device
     * state. The connected branch needs a supported device type and a remote connection; any other
     * case stops the foreground, removes the update notification and clears the start time.
     */
    private void showNotification()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent normalLaunchIntent = new Intent(this, MainActivity.class);

        normalLaunchIntent.putExtra("no_splash", true);
        normalLaunchIntent.putExtra("first_start", true);
        normalLaunchIntent.putExtra("from_notification", true);

        normalLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        normalLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        normalLaunchIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        normalLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With request code 0 and flags 0, PendingIntent.getActivity returns any matching
        // PendingIntent already registered, so the tap target stays the same across rebuilds.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, normalLaunchIntent, 0);

        if (deviceManager.isSupportedType(device.type) && deviceManager.isRemoteConnected())
        {
            int batteryLevel = 0;
            // A fixed id lets startForeground replace the same notification on every rebuild
            // instead of adding new ones; the firmware-update notification uses the next id.
            int notifyId = 836868868;
            String ticker;
            String contentTitle;
            String contentText;
            int updateCount = device.firmwareUpdateCount;

            if (notificationStartTime <= 0)
                notificationStartTime = System.currentTimeMillis();

            batteryLevel = device.batteryLevel;
            ticker = device.name;
            contentTitle = device.name;

            int index = SbxCardsManager.SbxProfileMainCards.findCurrentIndex(this, 0);
            String cardName = SbxCardsManager.SbxProfileMainCards.titleList.get(index);
            contentText = getResources().getString(R.string.app_name);

            // The small icon comes from battery thresholds. 55 fails >70 and passes >40, giving
            // medium; 25 gives low; 5 gives critical; 1 or below, including 0, gives empty.
            int iconLevel = (batteryLevel > 70 ? R.drawable.stat_sys_zii_sbxc_battery_high : batteryLevel > 40 ? R.drawable.stat_sys_zii_sbxc_battery_medium : batteryLevel > 10 ?
                    R.drawable.stat_sys_zii_sbxc_battery_low : batteryLevel > 1 ? R.drawable.stat_sys_zii_sbxc_battery_critical : R.drawable.stat_sys_zii_sbxc_battery_empty);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            builder.setContentIntent(pendingIntent)
                    .setTicker(ticker)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
                    .setSmallIcon(iconLevel)
                    .setWhen(notificationStartTime)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(false);

            Notification notification = builder.build();

            int currentOutputType = device.activeDeviceMode;
            // 1 = card playback, 2 = USB host playback
            if ((currentOutputType == 1) || (currentOutputType == 2))
            {
                createMiniPlayer();
                updateMiniPlayer();
                // Assigning contentView after build swaps the layout, so in modes 1 and 2 the
                // collapsed notification shows the mini player rather than the title and text set
                // above.
                notification.contentView = miniPlayerViews;
            }

            // Runs on every connected rebuild; with the same id it updates the foreground
            // notification in place.
            startForeground(notifyId, notification);

            // firmwareUpdateCount drives a second, independent notification. A count of 2 shows it
            // with number 2, and 0 cancels it.
            if (updateCount > 0)
            {
                notifyId = 836868869;

                ticker = getResources().getString(R.string.update_available_notification);
                contentTitle = device.name;
                contentText = ticker + " " + getString(R.string.speaker_firmware_update_new);

                Intent firmwareUpdateIntent = new Intent(this, MainActivity.class);

                firmwareUpdateIntent.putExtra("no_splash", true);
                firmwareUpdateIntent.putExtra("first_start", true);
                firmwareUpdateIntent.putExtra("has_firmware_update", true);
                firmwareUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                firmwareUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                firmwareUpdateIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                firmwareUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Using notifyId as the request code keeps this PendingIntent separate from the
                // launch one. Both target MainActivity and differ only in extras, which
                // PendingIntent matching ignores, so with the same code the earlier extras would
                // be reused.
                PendingIntent updatePendingIntent = PendingIntent.getActivity(this, notifyId, firmwareUpdateIntent, 0);

                builder = new NotificationCompat.Builder(this);
                builder.setContentIntent(updatePendingIntent)
                        .setTicker(ticker)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
                        .setSmallIcon(R.drawable.ic_file_download_white_24dp)
                        .setNumber(updateCount)
                        .setWhen(notificationStartTime)
                        .setOngoing(true)
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(false);

                notification = builder.build();

                notificationManager.notify(notifyId, notification);
            }
            else
            {
                notificationManager.cancel(836868869);
            }

            if (!foregroundShown)
            {
                foregroundShown = true;
            }
        }
        else
        {
            // Passing true also removes the foreground notification itself.
            stopForeground(true);

            int notifyId = 836868869;
            notificationManager.cancel(notifyId);

            foregroundShown = false;
            notificationStartTime = 0;
            if (handler != null)
            {
                // Clears any queued message 4 along with the notifications.
                handler.removeMessages(4);
            }
        }
    }

    /**
     * Marks the service active, cancels other queued inits, refreshes deviceManager and device,
     * registers this class name as a client, initialises the Bluetooth, effects and cards helpers,
     * and registers receivers. It runs from onCreate and again on each message 1, so it may run
     * several times in one service lifetime; receiver registration is guarded by
     * receiversRegistered.
     */
    private void initService()
    {
        Log.debug(TAG, "[initService]");

        serviceActive = true;

        if (handler != null)
        {
            // Any other init still queued is redundant once this one runs.
            handler.removeMessages(1);
        }

        AppServices appServices = AppServices.getInstance();

        deviceManager = appServices.getDeviceManager();
        device = deviceManager.getCurrentDevice();
        // Registered under the class name, the same key that teardownService passes to
        // unregisterClient.
        deviceManager.registerClient(getClass().getName(), true);

        BluetoothUtils.init(this);

        SbxEffectsManager.init(this);
        SbxCardsManager.init(this);

        registerReceivers();

    }

    /**
     * Undoes initService: receivers first, then the client registration under the same class-name
     * key.
     */
    private void teardownService()
    {
        unregisterReceivers();

        deviceManager.unregisterClient(getClass().getName());
        serviceActive = false;
    }

    /**
     * Creates the mini-player views only on the first call. Its play/pause button sends a
     * PLAY_PAUSE start command back to this service, which onStartCommand routes to
     * playMiniPlayer. Exceptions are caught and printed.
     */
    private void createMiniPlayer()
    {
        Log.debug(TAG, "[createMiniPlayer]");
        try
        {
            if (miniPlayerViews == null)
            {
                miniPlayerViews = new RemoteViews(getPackageName(), R.layout.miniplayer_notification);

                Intent intent = new Intent(this, MainService.class);
                intent.setAction("com.fennolor.apps.sbconnect.action.PLAY_PAUSE");
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
                miniPlayerViews.setOnClickPendingIntent(R.id.miniplayer_playpause, pendingIntent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the cached views for the active mode. A play state of 1 shows the pause icon, so
     * the button offers the opposite of the current state; the source icon, device name and track
     * title follow. Other modes, or a null miniPlayerViews, leave the views untouched.
     */
    private void updateMiniPlayer()
    {
        Log.debug(TAG, "[updateMiniPlayer]");
        try
        {
            if (miniPlayerViews != null)
            {
                int currentOutputType = device.activeDeviceMode;
                if (currentOutputType == 1)
                {
                    if (device.sdPlayState == 1)
                    {
                        miniPlayerViews.setImageViewResource(R.id.miniplayer_playpause, R.drawable.svg_mini_btn_pause);
                    }
                    else
                    {
                        miniPlayerViews.setImageViewResource(R.id.miniplayer_playpause, R.drawable.svg_mini_btn_play);
                    }
                    miniPlayerViews.setImageViewResource(R.id.miniplayer_albumart, R.drawable.btn_source_sdcard);
                    miniPlayerViews.setTextViewText(R.id.miniplayer_info1, device.name);
                    miniPlayerViews.setTextViewText(R.id.miniplayer_info2, getTrackTitle());
                }
                else if (currentOutputType == 2)
                {
                    if (device.uhostPlayState == 1)
                    {
                        miniPlayerViews.setImageViewResource(R.id.miniplayer_playpause, R.drawable.svg_mini_btn_pause);
                    }
                    else
                    {
                        miniPlayerViews.setImageViewResource(R.id.miniplayer_playpause, R.drawable.svg_mini_btn_play);
                    }
                    miniPlayerViews.setImageViewResource(R.id.miniplayer_albumart, R.drawable.btn_source_usbhost);
                    miniPlayerViews.setTextViewText(R.id.miniplayer_info1, device.name);
                    miniPlayerViews.setTextViewText(R.id.miniplayer_info2, getTrackTitle());

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Toggles playback on the remote manager for card (1) or USB host (2) mode: a play state of 1
     * sends pause, and any other state sends play. Other modes do nothing.
     */
    private void playMiniPlayer()
    {
        Log.debug(TAG, "[playMiniPlayer]");
        try
        {
            int currentOutputType = device.activeDeviceMode;
            if (currentOutputType == 1)
            {
                if (device.sdPlayState == 1)
                {
                    deviceManager.getRemoteManager().pause();
                }
                else
                {
                    deviceManager.getRemoteManager().play();
                }
            }
            else if (currentOutputType == 2)
            {
                if (device.uhostPlayState == 1)
                {
                    deviceManager.getRemoteManager().pause();
                }
                else
                {
                    deviceManager.getRemoteManager().play();
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored title for the active mode, falling back to the file name when the title
     * is null or empty; the unknown_track string is returned only when the mode is neither 1 nor
     * 2.
     */
    private String getTrackTitle()
    {
        String trackTitle = getResources().getString(R.string.unknown_track);
        if (device.activeDeviceMode == 1)
        {
            trackTitle = device.sdTitle;
            if (trackTitle == null || trackTitle.isEmpty())
            {
                trackTitle = device.sdFileName;
            }
        }
        else if (device.activeDeviceMode == 2)
        {
            trackTitle = device.usbTitle;
            if (trackTitle == null || trackTitle.isEmpty())
            {
                trackTitle = device.usbFileName;
            }
        }
        return trackTitle;
    }

    /**
     * Registers both receivers once, until unregisterReceivers clears the flag again.
     */
    private void registerReceivers()
    {
        if (!receiversRegistered)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceReady");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
            registerReceiver(deviceReceiver, filter);

            filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, filter);
        }
        receiversRegistered = true;
    }

    private void unregisterReceivers()
    {
        if (receiversRegistered)
        {
            unregisterReceiver(deviceReceiver);
            unregisterReceiver(connectivityReceiver);
        }
        receiversRegistered = false;
    }

    /**
     * Cancels a queued exit so that a bind keeps the service alive; returning null gives binding
     * clients no interface.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.debug(TAG, "[onBind]");

        if (handler != null)
        {
            handler.removeMessages(6);
        }

        return null;
    }

    /**
     * Resets every state flag, then fetches the shared device objects and helpers before
     * initService registers receivers, so no broadcast reaches showNotification before
     * deviceManager and device are set.
     */
    @Override
    public void onCreate()
    {
        Log.debug(TAG, "[onCreate]");

        appContext = this;
        serviceActive = false;
        exitRequested = false;

        updating = false;
        refreshing = false;
        foregroundShown = false;
        receiversRegistered = false;

        super.onCreate();

        AppServices appServices = AppServices.getInstance();
        deviceManager = appServices.getDeviceManager();
        device = deviceManager.getCurrentDevice();

        BluetoothUtils.init(this);

        SbxEffectsManager.init(this);
        SbxCardsManager.init(this);

        musicManager = LocalMusicManager.getInstance();
        // A null instance leaves the music features off; onStartCommand and onDestroy check it the
        // same way.
        if (musicManager != null)
        {
            musicManager.init(appContext);
        }

        initService();
    }

    @Override
    public void onDestroy()
    {
        Log.debug(TAG, "[onDestroy]");

        if (handler != null)
        {
            // Codes 0 to 6 cover every code the handler switches on, so no queued message runs
            // after teardown.
            for (int i = 0; i < 7; i++)
            {
                handler.removeMessages(i);
            }
        }

        // Receivers are unregistered before the music manager is released.
        teardownService();

        if (musicManager != null)
        {
            musicManager.release();
            musicManager = null;
        }


        super.onDestroy();
        appContext = null;

        Log.debug(TAG, "[onDestroy]");

        // Unless an exit was requested through the exit extra, the START_SERVICE action is
        // broadcast.
        if (exitRequested)
        {
            Log.info(TAG, "[onDestroy] SbxConsole exit.");
        }
        else
        {
            Intent intent = new Intent("com.fennolor.apps.sbconnect.action.START_SERVICE");
            sendBroadcast(intent);
        }
    }

    @Override
    public void onRebind(Intent intent)
    {
        Log.debug(TAG, "[onRebind]");
    }

    /**
     * Every start command first cancels a queued exit. An exit extra then schedules message 6;
     * otherwise the first of refresh, refresh_device or notify that is set schedules work.
     * Separately, a PLAY_PAUSE action toggles playback, and the intent is offered to the media
     * session.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.debug(TAG, "[onStartCommand]");

        if (handler != null)
        {
            handler.removeMessages(6);
        }

        // Exit waits 200 ms, so a start command arriving within that window cancels it at the top
        // of this method.
        if ((intent != null) && intent.getBooleanExtra("exit", false))
        {
            exitRequested = true;
            if (handler != null)
            {
                handler.removeMessages(6);
                handler.sendEmptyMessageDelayed(6, 200);
            }
        }
        else
        {
            if ((intent != null) && intent.getBooleanExtra("refresh", false))
            {
                if (handler != null)
                {
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
            }
            else if ((intent != null) && intent.getBooleanExtra("refresh_device", false))
            {
                boolean bluetoothChanged = intent.getBooleanExtra("bluetooth", false);
                boolean connectivityChanged = intent.getBooleanExtra("wifi", false);

                // Only true extras set the static flags; a false extra leaves an earlier true in
                // place.
                if (bluetoothChanged)
                    SbxDeviceManager.bluetoothChanged = true;
                if (connectivityChanged)
                    SbxDeviceManager.connectivityChanged = true;

                if (handler != null)
                {
                    handler.removeMessages(1);
                    // Debounces device refreshes: each request replaces the pending init, so
                    // requests at 0 s and 1 s lead to one initService at 4 s.
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
            }
            else if ((intent != null) && intent.getBooleanExtra("notify", false))
            {
                if (handler != null)
                {
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
            }

            if (intent != null && "com.fennolor.apps.sbconnect.action.PLAY_PAUSE".equalsIgnoreCase(intent.getAction()))
            {
                playMiniPlayer();
            }

            try
            {
                if (musicManager != null)
                {
                    mediaSession = musicManager.getMediaSession();
                    if (mediaSession != null)
                    {
                        // MediaButtonReceiver turns a media-button intent into a session callback
                        // and ignores other intents.
                        MediaButtonReceiver.handleIntent(mediaSession, intent);
                        Log.info(TAG, "mMediaSessionCompat not null , handleIntent");
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            super.onStartCommand(intent, flags, startId);
        }

        // START_STICKY asks the system to recreate the service after it is killed and to call this
        // method with a null intent, which is why every branch checks intent for null.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.debug(TAG, "[onUnbind]");

        // Returning false means onRebind is not called for later binds.
        return false;
    }

}
