/*
 * Runs in the background and wires the app's reactive streams when created. onCreate starts
 * Bluetooth monitoring and speech output, then subscribes to these streams: recognition states for
 * Bluetooth audio, connection changes and car speed for mode switching, mode and preference
 * changes for the notification, ended calls for restarting recognition, incoming calls for
 * announcing the caller, pseudonym table changes for backup, and night-mode changes. Each of these
 * subscribers is a ManagedSubscriber held in one CompositeSubscription. onDestroy unsubscribes it
 * while releasing monitors, speech output and the headset receiver. onStartCommand maps the intent
 * action to a ServiceAction and always returns START_STICKY.
 */
package com.example.denis.contactsearch.service;

import android.app.Service;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.raltevo.voicebutton2.R;
import com.example.denis.contactsearch.activity.MainActivity;
import com.example.denis.contactsearch.activity.ServiceAction;
import com.example.denis.contactsearch.app.MyApp;
import com.example.denis.contactsearch.audio.AudioRouter;
import com.example.denis.contactsearch.audio.VolumeController;
import com.example.denis.contactsearch.bluetooth.BluetoothMonitor;
import com.example.denis.contactsearch.bluetooth.BluetoothSession;
import com.example.denis.contactsearch.caller.CallMonitor;
import com.example.denis.contactsearch.caller.CallStateStream;
import com.example.denis.contactsearch.caller.PhoneCallReceiver;
import com.example.denis.contactsearch.core.ContactRepository;
import com.example.denis.contactsearch.core.RecognizerController;
import com.example.denis.contactsearch.headset.HeadsetReceiver;
import com.raltevo.voicebutton.ContactDetails;
import com.example.denis.contactsearch.notification.NotificationController;
import com.example.denis.contactsearch.recognition.engine.RecognitionController;
import com.example.denis.contactsearch.recognition.engine.RecognitionState;
import com.example.denis.contactsearch.session.source.AudioSource;
import com.example.denis.contactsearch.prefs.Preference;
import com.example.denis.contactsearch.speed.CarSpeedMonitor;
import com.example.denis.contactsearch.tts.SpeechOutput;
import com.example.denis.contactsearch.util.DebugLog;
import com.example.denis.contactsearch.util.PhoneNumberFormatter;
import com.pushtorefresh.storio.sqlite.Changes;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.subscriptions.CompositeSubscription;

public class MainService extends Service {

    // Subscriber that registers itself in the service subscriptions and leaves them when finished
    protected abstract class ManagedSubscriber<T> extends Subscriber<T> {

        /**
         * Passes itself to subscriptions.add, so it must only be created after onCreate has assigned
         * subscriptions, or construction hits a null field.
         */
        protected ManagedSubscriber() {
            subscriptions.add(this);
        }

        /**
         * Completion and error both hand the subscriber to subscriptions.remove; overrides of either
         * must call super to keep that.
         */
        @Override
        public void onCompleted() {
            subscriptions.remove(this);
        }

        @Override
        public void onError(Throwable e) {
            subscriptions.remove(this);
        }
    }

    /**
     * Holds every ManagedSubscriber; it must be assigned before the first one is created and is
     * unsubscribed in releaseResources.
     */
    private CompositeSubscription subscriptions;

    @Inject ContactRepository<ContactDetails> contactRepository;
    @Inject CallMonitor callHandler;

    @Inject HeadsetReceiver headsetReceiver;
    @Inject RecognizerController recognizerController;
    @Inject AudioRouter audioRouter;
    @Inject SpeechOutput textToSpeech;
    @Inject ModeController modeController;
    @Inject BluetoothMonitor bluetoothMonitor;
    @Inject AudioSource speechSink;
    @Inject RecognitionController recognitionController;
    @Inject CallStateStream callStateStream;
    @Inject StorIOSQLite storage;
    @Inject VolumeController volumeController;
    @Inject BluetoothSession bluetoothSession;
    @Inject CarSpeedMonitor carSpeedMonitor;

    @Inject BackupManager backupManager;

    /**
     * Built in onCreate with the service as context; the notification combiner below calls it, so
     * it is assigned before that subscription starts.
     */
    private NotificationController notificationController;


    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.log();
        // Assigned before injection and before any subscription, since every ManagedSubscriber
        // constructor adds itself to this field.
        subscriptions = new CompositeSubscription();
        MyApp.getComponent().inject(this);

        bluetoothMonitor.start();
        textToSpeech.init();

        // States are observed on the main thread, so the speech stop and the Bluetooth audio calls
        // run there.
        recognitionController.states()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ManagedSubscriber<RecognitionState>() {
                    @Override
                    public void onNext(RecognitionState state) {
                        // BEGINNING silences speech and opens Bluetooth audio, COMPLETED_ERROR
                        // closes it, and other states do nothing. In both cases first() reads only
                        // the current connection state and then completes, so these one-shot
                        // subscribers are not added to subscriptions.
                        if (state == RecognitionState.BEGINNING) {
                            textToSpeech.stop();
                            bluetoothMonitor.connectionStates().first().subscribe(new Subscriber<BluetoothMonitor.ConnectionState>() {
                                @Override
                                public void onError(Throwable e) {
                                    DebugLog.logError(e);
                                }

                                @Override
                                public void onNext(BluetoothMonitor.ConnectionState connectionState) {
                                    if (connectionState == BluetoothMonitor.ConnectionState.CONNECT) {
                                        audioRouter.startBluetoothAudio();
                                    }
                                }

                                @Override
                                public void onCompleted() {

                                }
                            });
                        } else if (state == RecognitionState.COMPLETED_ERROR) {
                            bluetoothMonitor.connectionStates().first().subscribe(new Subscriber<BluetoothMonitor.ConnectionState>() {
                                @Override
                                public void onError(Throwable e) {
                                    DebugLog.logError(e);
                                }

                                @Override
                                public void onNext(BluetoothMonitor.ConnectionState connectionState) {
                                    if (connectionState == BluetoothMonitor.ConnectionState.CONNECT) {
                                        audioRouter.stopBluetoothAudio();
                                    }
                                }

                                @Override
                                public void onCompleted() {

                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.logError(e);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });


        // Switch the mode automatically when a headset or bluetooth device connects
        isConnectedStream()
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isConnected) {
                        return Preference.AUTO_SWITCH_MODE.getValue(Boolean.class);
                    }
                })
                .distinctUntilChanged()
                .subscribe(new ManagedSubscriber<Boolean>() {
                    private boolean first = true;


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        DebugLog.logError(e);
                    }

                    @Override
                    public void onNext(Boolean isConnected) {
                        DebugLog.logPair(isConnected, first);
                        // The first value only switches to HANDSFREE when connected and never
                        // forces NORMAL, so the mode held at startup stays when nothing is
                        // connected. Later values set HANDSFREE on connect and NORMAL on
                        // disconnect.
                        if (first) {
                            first = false;
                            if (isConnected) {
                                modeController.setMode(ModeController.Mode.HANDSFREE);
                            }
                            return;
                        }
                        ModeController.Mode mode = isConnected ? ModeController.Mode.HANDSFREE : ModeController.Mode.NORMAL;
                        modeController.setMode(mode);
                    }
                });

        IntentFilter headsetIntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Unregistered again in releaseResources.
        registerReceiver(headsetReceiver, headsetIntentFilter);

        notificationController = new NotificationController(this);

        // Emits once both streams have a value and again on each change of either. The combiner
        // refreshes the notification for the mode on the emitting thread. It returns true in
        // HANDSFREE and otherwise the ALWAYS_NOTIFICATION value; only the show or hide call moves
        // to the main thread.
        Observable.combineLatest(Preference.ALWAYS_NOTIFICATION.changes(),
                modeController.modes(),
                new Func2<Preference, ModeController.Mode, Boolean>() {
                    @Override
                    public Boolean call(Preference preference, ModeController.Mode mode) {
                        notificationController.update(mode);
                        return mode == ModeController.Mode.HANDSFREE || Preference.ALWAYS_NOTIFICATION.getValue(Boolean.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ManagedSubscriber<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        DebugLog.logError(e);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            notificationController.show();
                        } else {
                            notificationController.hide();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                });

        // After a call ends, restart recognition when a headset or bluetooth device is connected
        callStateStream.states()
                .filter(new Func1<PhoneCallReceiver.CallStateInfo, Boolean>() {
                    @Override
                    public Boolean call(PhoneCallReceiver.CallStateInfo callStateInfo) {
                        return callStateInfo.callState == PhoneCallReceiver.CallState.ENDED_CALL;
                    }
                })
                .debounce(200, TimeUnit.MILLISECONDS)
                .doOnNext(new Action1<PhoneCallReceiver.CallStateInfo>() {
                    @Override
                    public void call(PhoneCallReceiver.CallStateInfo callStateInfo) {
                        // Runs for each ended call that survives the 200 ms debounce, which keeps
                        // only the last of ended-call values arriving less than 200 ms apart. It
                        // runs before, and regardless of, the connection check below.
                        recognizerController.onCallEnded();
                    }
                })
                .withLatestFrom(isConnectedStream(), new Func2<PhoneCallReceiver.CallStateInfo, Boolean, Boolean>() {
                    @Override
                    public Boolean call(PhoneCallReceiver.CallStateInfo callStateInfo,
                                     Boolean isConnected) {
                        // Pairs each ended call with the newest connection value and drops it if
                        // isConnectedStream has not emitted yet; the call info itself is not
                        // needed further.
                        return isConnected;
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isConnected) {
                        return isConnected;
                    }
                })
                .subscribe(new ManagedSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Reached only for an ended call that found a headset or Bluetooth device
                        // connected.
                        audioRouter.startRecognition();
                    }
                });

        // Announce incoming calls, unless disabled for bluetooth devices
        Observable.combineLatest(bluetoothMonitor.connectionStates(),
                callStateStream.states().debounce(3000, TimeUnit.MILLISECONDS),
                new Func2<BluetoothMonitor.ConnectionState, PhoneCallReceiver.CallStateInfo, PhoneCallReceiver.CallStateInfo>() {
                    @Override
                    public PhoneCallReceiver.CallStateInfo call(BluetoothMonitor.ConnectionState connectionState,
                                                             PhoneCallReceiver.CallStateInfo callStateInfo) {
                        // The 3 s debounce keeps only a call state that stayed unchanged for 3
                        // seconds, so a ring answered within that time arrives here as
                        // PROCESS_CALL and is not announced. With Bluetooth connected and
                        // SPEECH_INCOMING_BLUETOOTH off, the state is replaced by NOT_INIT, which
                        // the filter below drops.
                        if (connectionState == BluetoothMonitor.ConnectionState.CONNECT) {
                            boolean speechIncomingCall = Preference.SPEECH_INCOMING_BLUETOOTH.getValue(Boolean.class);
                            if (!speechIncomingCall) {
                                return new PhoneCallReceiver.CallStateInfo(PhoneCallReceiver.CallState.NOT_INIT, "");
                            }
                        }

                        return callStateInfo;
                    }
                })
                .filter(new Func1<PhoneCallReceiver.CallStateInfo, Boolean>() {
                    @Override
                    public Boolean call(PhoneCallReceiver.CallStateInfo callStateInfo) {
                        return callStateInfo.callState == PhoneCallReceiver.CallState.INCOMING_CALL;
                    }
                })
                .map(new Func1<PhoneCallReceiver.CallStateInfo, String>() {
                    @Override
                    public String call(PhoneCallReceiver.CallStateInfo callStateInfo) {
                        // info is null when the ringing broadcast had no number, giving the
                        // not_defined text. Otherwise the first contact found for the number
                        // supplies the name, and if none is found the formatted number is used.
                        if (callStateInfo != null && callStateInfo.info != null) {
                            List<ContactDetails> contacts = contactRepository.findByPhone(callStateInfo.info, null);
                            if (!contacts.isEmpty()) {
                                return getString(R.string.incoming_call, contacts.get(0).getName());
                            } else {
                                return getString(R.string.incoming_call,
                                        PhoneNumberFormatter.format(callStateInfo.info));
                            }
                        }
                        return getString(R.string.not_defined);
                    }
                })
                .subscribe(new ManagedSubscriber<String>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        DebugLog.logError(e);
                    }

                    @Override
                    public void onNext(String message) {
                        DebugLog.log("INCOMING_CALL TTS: " + message);
                        // Each mode carries its own speech preference, so whether the announcement
                        // is spoken depends on the current mode.
                        if (modeController.getMode().speechPreference().getValue(Boolean.class)) {
                            textToSpeech.speak(message);
                        }
                    }
                });

        // Bursts of changes to the pseudonyms table are collapsed until one second passes without
        // a change. BackupManager is then told the data changed, so the system can schedule a
        // backup.
        storage.observeChangesInTable("pseudonyms")
                .debounce(1, TimeUnit.SECONDS)
                .subscribe(new ManagedSubscriber<Changes>() {
                    @Override
                    public void onError(Throwable e) {
                        DebugLog.logError(e);
                    }

                    @Override
                    public void onNext(final Changes change) {
                        backupManager.dataChanged();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });

        // onBackpressureLatest keeps only the newest preference value if the main thread falls
        // behind; the speed monitor is started or stopped to match that value.
        Preference.AUTO_SWITCH_MODE_FOR_SPEED.changes().onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ManagedSubscriber<Preference>() {
                    @Override
                    public void onNext(Preference preference) {
                        if (preference.getValue(Boolean.class)) {
                            carSpeedMonitor.start();
                        } else {
                            carSpeedMonitor.stop();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.logError(e);
                        super.onError(e);
                    }
                });

        // Nothing emits until all three streams have a value. The combiner switches the mode as a
        // side effect and always returns true, so the subscriber's onNext has nothing left to do.
        Observable.combineLatest(isConnectedStream(), carSpeedMonitor.speedDetections(), Preference.AUTO_SWITCH_MODE_FOR_SPEED.changes(),
                new Func3<Boolean, Boolean, Preference, Boolean>() {

                    @Override
                    public Boolean call(Boolean isConnected, Boolean speedCarDetected, Preference preference) {
                        DebugLog.log("speedCarDetected: " + speedCarDetected);
                        if (!isConnected && preference.getValue(Boolean.class)) {
                            // Speed decides only while nothing is connected and the preference is
                            // on, leaving connected devices to the auto-switch subscription above.
                            // For example, speed detected while disconnected gives HANDSFREE, and
                            // no speed gives NORMAL.
                            ModeController.Mode mode = speedCarDetected ? ModeController.Mode.HANDSFREE :
                                    ModeController.Mode.NORMAL;
                            modeController.setMode(mode);
                        }

                        return true;
                    }
                })
                .subscribe(new ManagedSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.logError(e);
                        super.onError(e);
                    }
                });

        Preference.NIGHT_MODE.changes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ManagedSubscriber<Preference>() {
                    @Override
                    public void onNext(Preference preference) {
                        // The emitted Preference is not used; NIGHT_MODE is read again as a String
                        // and applied on the main thread.
                        MyApp.applyNightMode(Preference.NIGHT_MODE.getValue(String.class),
                                getApplicationContext());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        DebugLog.logError(e);
                    }
                });
    }

    // Emits true while a bluetooth device or a wired headset is connected
    private Observable<Boolean> isConnectedStream() {
        // Emits once both sources have a value and then on each change of either; for example,
        // Bluetooth disconnected with a headset plugged in gives true. Each call builds a new
        // Observable, so each subscriber gets its own combination.
        return Observable.combineLatest(bluetoothMonitor.connectionStates(), headsetReceiver.pluggedStates(), new Func2<BluetoothMonitor.ConnectionState, Boolean, Boolean>() {
            @Override
            public Boolean call(BluetoothMonitor.ConnectionState connectionState,
                             Boolean isConnectHeadset) {
                return connectionState == BluetoothMonitor.ConnectionState.CONNECT || isConnectHeadset;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log();

        // A sticky service restarted by the system receives a null intent, so there is no command
        // to run.
        if (intent == null) {
            return START_STICKY;
        }

        DebugLog.log(intent.getAction());

        String sAction = intent.getAction();

        if (sAction == null) {
            return START_STICKY;
        }

        ServiceAction action = null;

        try {
            // valueOf accepts only an exact constant name; any other action string throws, is
            // logged, and the command is ignored.
            action = ServiceAction.valueOf(sAction);
        } catch (IllegalArgumentException e) {
            DebugLog.logWarning("Action not created for: " + sAction, e);
        }

        if (action == null) {
            return START_STICKY;
        }

        switch (action) {
            case START_RECOGNIZE:
                // Collapses system dialogs, such as the notification shade, before recognition
                // starts.
                closeSystemDialogs();

                callHandler.handleActiveCall();
                recognizerController.setActive(false);
                // Contacts are preloaded only when no audio session exists yet.
                if (speechSink.getSession() == null) {
                    contactRepository.preload();
                }

                if (Preference.ALWAYS_SHOW_SCREEN.getValue(Boolean.class)) {
                    launchActivity();
                }

                // first() reads only the current recognition state; unless it is BEGINNING, the
                // controller's result is handed to the audio source.
                recognitionController.states().first()
                        .subscribe(new Subscriber<RecognitionState>() {
                            @Override
                            public void onError(Throwable e) {
                                DebugLog.logError(e);
                            }

                            @Override
                            public void onNext(RecognitionState recognitionState) {
                                if (recognitionState == RecognitionState.BEGINNING) {
                                    return;
                                }
                                speechSink.setResult(recognitionController.getResult());
                            }

                            @Override
                            public void onCompleted() {
                            }
                        });
                break;
            case CHANGE_MODE_ACTION:
                closeSystemDialogs();
                modeController.toggleMode();
                break;
            case SET_HANDS_FREE_MODE:
                modeController.setMode(ModeController.Mode.HANDSFREE);
                break;
        }

        // START_STICKY asks the system to recreate the service after killing it, with a null
        // intent when no command is pending.
        return START_STICKY;
    }


    private void launchActivity() {
        Intent activityIntent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service, which has no task
        // of its own.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        activityIntent.setAction("ACTION_START_RECOGNIZE");
        startActivity(activityIntent);
    }

    public void closeSystemDialogs() {
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getBaseContext().sendBroadcast(it);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    private void releaseResources() {
        bluetoothSession.close();
        bluetoothMonitor.stop();
        carSpeedMonitor.stop();
        textToSpeech.shutdown();
        recognitionController.release();
        // Once unsubscribed, the composite stays unsubscribed, so any ManagedSubscriber created
        // later is unsubscribed as soon as it is added.
        subscriptions.unsubscribe();
        subscriptions.clear();

        if (headsetReceiver != null) {
            try {
                // unregisterReceiver throws when the receiver is not registered, for example if
                // onCreate stopped before registering it; the failure is logged instead of
                // propagating out of onDestroy.
                unregisterReceiver(headsetReceiver);
            } catch (Exception ex) {
                DebugLog.logFailure(ex, headsetReceiver);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding returns null, so clients cannot bind to it.
        return null;
    }
}
