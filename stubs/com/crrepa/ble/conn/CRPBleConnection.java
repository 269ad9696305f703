// Stand-in for the watch SDK's CRPBleConnection (com.crrepa.ble, not served here): what the app
// asks of a connected stand-in watch (standin.watch.StandInWatch). Commands reach the watch in
// order on the main looper, only while this connection is the watch's link: a send changes the
// watch's state, a query is answered from it. Beans are copied both ways, as over the air.
package com.crrepa.ble.conn;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.crrepa.ble.conn.bean.CRPAlarmInfo;
import com.crrepa.ble.conn.bean.CRPContactConfigInfo;
import com.crrepa.ble.conn.bean.CRPContactInfo;
import com.crrepa.ble.conn.bean.CRPDrinkWaterPeriodInfo;
import com.crrepa.ble.conn.bean.CRPElectronicCardCountInfo;
import com.crrepa.ble.conn.bean.CRPElectronicCardInfo;
import com.crrepa.ble.conn.bean.CRPFutureWeatherInfo;
import com.crrepa.ble.conn.bean.CRPMessageInfo;
import com.crrepa.ble.conn.bean.CRPPeriodTimeInfo;
import com.crrepa.ble.conn.bean.CRPPhysiologcalPeriodInfo;
import com.crrepa.ble.conn.bean.CRPSedentaryReminderPeriodInfo;
import com.crrepa.ble.conn.bean.CRPSleepInfo;
import com.crrepa.ble.conn.bean.CRPTodayWeatherInfo;
import com.crrepa.ble.conn.bean.CRPUserInfo;
import com.crrepa.ble.conn.bean.CRPWatchFaceStoreInfo;
import com.crrepa.ble.conn.callback.CRPAlarmCallback;
import com.crrepa.ble.conn.callback.CRPContactConfigCallback;
import com.crrepa.ble.conn.callback.CRPDeviceDisplayTimeCallback;
import com.crrepa.ble.conn.callback.CRPDeviceDrinkWaterPeriodCallback;
import com.crrepa.ble.conn.callback.CRPDeviceGoalStepCallback;
import com.crrepa.ble.conn.callback.CRPDeviceMaxHeartRateCallback;
import com.crrepa.ble.conn.callback.CRPDevicePeriodTimeCallback;
import com.crrepa.ble.conn.callback.CRPDevicePhysiologcalPeriodCallback;
import com.crrepa.ble.conn.callback.CRPDeviceQuickViewCallback;
import com.crrepa.ble.conn.callback.CRPDeviceSedentaryReminderCallback;
import com.crrepa.ble.conn.callback.CRPDeviceTimeSystemCallback;
import com.crrepa.ble.conn.callback.CRPDeviceTimingMeasureHeartRateCallback;
import com.crrepa.ble.conn.callback.CRPElectronicCardCallback;
import com.crrepa.ble.conn.callback.CRPElectronicCardCountCallback;
import com.crrepa.ble.conn.callback.CRPWatchFaceStoreCallback;
import com.crrepa.ble.conn.listener.CRPBatterySavingChangeListener;
import com.crrepa.ble.conn.listener.CRPBleConnectionStateListener;
import com.crrepa.ble.conn.listener.CRPBloodOxygenChangeListener;
import com.crrepa.ble.conn.listener.CRPBloodPressureChangeListener;
import com.crrepa.ble.conn.listener.CRPContactListener;
import com.crrepa.ble.conn.listener.CRPHeartRateChangeListener;
import com.crrepa.ble.conn.listener.CRPSleepChangeListener;
import com.crrepa.ble.conn.listener.CRPStepChangeListener;
import com.crrepa.ble.conn.listener.CRPTrainingChangeListener;

import java.util.ArrayList;
import java.util.List;

import standin.watch.StandInWatch;
import standin.watch.WatchAir;

public class CRPBleConnection {
    /** Period types of CRPDevicePeriodTimeCallback. */
    public static final int PERIOD_DO_NOT_DISTURB = 1, PERIOD_QUICK_VIEW = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String mac;
    private StandInWatch watch;
    private boolean closed;
    private CRPBleConnectionStateListener stateListener;
    private CRPStepChangeListener stepListener;
    private CRPSleepChangeListener sleepListener;
    private CRPHeartRateChangeListener heartRateListener;
    private CRPBloodPressureChangeListener bloodPressureListener;
    private CRPBloodOxygenChangeListener bloodOxygenListener;
    private CRPTrainingChangeListener trainingListener;
    private CRPContactListener contactListener;
    private CRPBatterySavingChangeListener batterySavingListener;

    private final StandInWatch.Link link = new StandInWatch.Link() {
        @Override
        public void stepsChanged() {
            toWatch(() -> {
                if (stepListener != null) stepListener.onStepChange(watch.getStepInfo(0));
            });
        }

        @Override
        public void trainingChanged() {
            toWatch(() -> {
                if (trainingListener != null) trainingListener.onTrainingChange(watch.getTraining());
            });
        }

        @Override
        public void drop() {
            closed = true;
            main.post(() -> state(CRPBleConnectionStateListener.STATE_DISCONNECTED));
        }
    };

    CRPBleConnection(String mac) {
        this.mac = mac;
    }

    /** Links to the watch in range with this MAC (state 2), or reports state 0 if there is none. */
    void open() {
        main.post(() -> {
            if (closed) return;
            watch = WatchAir.find(mac);
            if (watch == null) {
                closed = true;
                state(CRPBleConnectionStateListener.STATE_DISCONNECTED);
                return;
            }
            watch.connected(link);
            state(CRPBleConnectionStateListener.STATE_CONNECTED);
        });
    }

    void close() {
        if (closed) return;
        closed = true;
        if (watch != null) watch.disconnected(link);
        main.post(() -> state(CRPBleConnectionStateListener.STATE_DISCONNECTED));
    }

    boolean isClosed() {
        return closed;
    }

    boolean isConnected() {
        return !closed && watch != null;
    }

    private void state(int state) {
        if (stateListener != null) stateListener.onConnectionStateChange(state);
    }

    /** Hands a command to the watch, on the main looper, if the watch is still there by then. */
    private void toWatch(Runnable command) {
        main.post(() -> {
            if (isConnected()) command.run();
        });
    }

    private static <T> T copy(T bean, Class<T> type) {
        return bean == null ? null : JSON.parseObject(JSON.toJSONString(bean), type);
    }

    private static <T> List<T> copies(Iterable<T> beans, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (T bean : beans) out.add(copy(bean, type));
        return out;
    }

    // --- listeners ---

    public void setConnectionStateListener(CRPBleConnectionStateListener l) { stateListener = l; }
    public void setStepChangeListener(CRPStepChangeListener l) { stepListener = l; }
    public void setSleepChangeListener(CRPSleepChangeListener l) { sleepListener = l; }
    public void setHeartRateChangeListener(CRPHeartRateChangeListener l) { heartRateListener = l; }
    public void setBloodPressureChangeListener(CRPBloodPressureChangeListener l) { bloodPressureListener = l; }
    public void setBloodOxygenChangeListener(CRPBloodOxygenChangeListener l) { bloodOxygenListener = l; }
    public void setTrainingListener(CRPTrainingChangeListener l) { trainingListener = l; }
    public void setContactListener(CRPContactListener l) { contactListener = l; }
    public void setBatterySavingListener(CRPBatterySavingChangeListener l) { batterySavingListener = l; }

    // --- steps, sleep, goal ---

    /** Today's steps to the step listener's onStepChange. */
    public void syncStep() {
        toWatch(() -> {
            if (stepListener != null) stepListener.onStepChange(watch.getStepInfo(0));
        });
    }

    /** timeType 1 yesterday, 2 the day before: to onPastStepChange(timeType, info). */
    public void syncPastStep(byte timeType) {
        toWatch(() -> {
            if (stepListener != null && timeType > 0 && timeType < StandInWatch.DAYS) {
                stepListener.onPastStepChange(timeType, watch.getStepInfo(timeType));
            }
        });
    }

    /** Last night's sleep to the sleep listener's onSleepChange. */
    public void syncSleep() {
        toWatch(() -> {
            if (sleepListener != null) sleepListener.onSleepChange(copy(watch.getSleep(0), CRPSleepInfo.class));
        });
    }

    /** timeType 1 the night before last, 2 the one before: to onPastSleepChange(timeType, info). */
    public void syncPastSleep(byte timeType) {
        toWatch(() -> {
            if (sleepListener != null && timeType > 0 && timeType < StandInWatch.DAYS) {
                sleepListener.onPastSleepChange(timeType, copy(watch.getSleep(timeType), CRPSleepInfo.class));
            }
        });
    }

    public void queryGoalStep(CRPDeviceGoalStepCallback cb) { toWatch(() -> cb.onGoalStep(watch.getGoalStep())); }

    public void sendGoalSteps(int steps) {
        toWatch(() -> watch.setGoalStep(steps));
    }

    // --- measurements ---

    public void startMeasureOnceHeartRate() {
        toWatch(() -> watch.startMeasure(StandInWatch.HEART_RATE, () -> toWatch(() -> {
            if (heartRateListener != null) heartRateListener.onOnceMeasureComplete(watch.getHeartRate());
        })));
    }

    public void stopMeasureOnceHeartRate() {
        toWatch(() -> watch.stopMeasure(StandInWatch.HEART_RATE));
    }

    public void queryHistoryHeartRate() {
        toWatch(() -> {
            if (heartRateListener != null) heartRateListener.onHistoryHeartRate(new ArrayList<>(watch.getHeartRates()));
        });
    }

    public void startMeasureBloodPressure() {
        toWatch(() -> watch.startMeasure(StandInWatch.BLOOD_PRESSURE, () -> toWatch(() -> {
            if (bloodPressureListener != null) bloodPressureListener.onBloodPressureChange(watch.getSbp(), watch.getDbp());
        })));
    }

    public void stopMeasureBloodPressure() {
        toWatch(() -> watch.stopMeasure(StandInWatch.BLOOD_PRESSURE));
    }

    public void queryHistoryBloodPressure() {
        toWatch(() -> {
            if (bloodPressureListener != null) {
                bloodPressureListener.onHistoryBloodPressure(new ArrayList<>(watch.getBloodPressures()));
            }
        });
    }

    public void startMeasureBloodOxygen() {
        toWatch(() -> watch.startMeasure(StandInWatch.BLOOD_OXYGEN, () -> toWatch(() -> {
            if (bloodOxygenListener != null) bloodOxygenListener.onBloodOxygenChange(watch.getBloodOxygen());
        })));
    }

    public void stopMeasureBloodOxygen() {
        toWatch(() -> watch.stopMeasure(StandInWatch.BLOOD_OXYGEN));
    }

    public void queryHistoryBloodOxygen() {
        toWatch(() -> {
            if (bloodOxygenListener != null) bloodOxygenListener.onHistoryBloodOxygen(new ArrayList<>(watch.getBloodOxygens()));
        });
    }

    /** Starts a training of this type; the training listener hears how it stands. */
    public void startMovement(byte type) {
        toWatch(() -> {
            watch.startMovement(type);
            if (trainingListener != null) trainingListener.onTrainingChange(watch.getTraining());
        });
    }

    /** -1 end, -2 pause, -3 resume; an end also reports the finished trainings. */
    public void setMovementState(byte state) {
        toWatch(() -> {
            watch.setMovementState(state);
            if (trainingListener == null) return;
            trainingListener.onTrainingChange(watch.getTraining());
            if (state == -1) trainingListener.onHistoryTrainingChange(new ArrayList<>(watch.getTrainings()));
        });
    }

    // --- settings ---

    public void queryTimeSystem(CRPDeviceTimeSystemCallback cb) { toWatch(() -> cb.onTimeSystem(watch.getTimeSystem())); }

    public void sendTimeSystem(byte timeSystem) {
        toWatch(() -> watch.setTimeSystem(timeSystem));
    }

    public void queryTimingMeasureHeartRate(CRPDeviceTimingMeasureHeartRateCallback cb) {
        toWatch(() -> cb.onTimingMeasure(watch.getTimingHeartRate()));
    }

    public void enableTimingMeasureHeartRate(int interval) {
        toWatch(() -> watch.setTimingHeartRate(interval));
    }

    public void disableTimingMeasureHeartRate() {
        toWatch(() -> watch.setTimingHeartRate(0));
    }

    public void querySedentaryReminder(CRPDeviceSedentaryReminderCallback cb) {
        toWatch(() -> cb.onSedentaryReminder(watch.isSedentaryReminder()));
    }

    public void sendSedentaryReminder(boolean enable) {
        toWatch(() -> watch.setSedentaryReminder(enable));
    }

    public void sendSedentaryReminderPeriod(CRPSedentaryReminderPeriodInfo info) {
        CRPSedentaryReminderPeriodInfo sent = copy(info, CRPSedentaryReminderPeriodInfo.class);
        toWatch(() -> watch.setSedentaryPeriod(sent));
    }

    public void findDevice() {
        toWatch(() -> watch.find());
    }

    public void queryDisplayTime(CRPDeviceDisplayTimeCallback cb) { toWatch(() -> cb.onDisplayTime(watch.getDisplayTime())); }

    public void sendDisplayTime(int seconds) {
        toWatch(() -> watch.setDisplayTime(seconds));
    }

    public void queryQuickView(CRPDeviceQuickViewCallback cb) { toWatch(() -> cb.onQuickView(watch.isQuickView())); }

    public void sendQuickView(boolean enable) {
        toWatch(() -> watch.setQuickView(enable));
    }

    public void queryQuickViewTime(CRPDevicePeriodTimeCallback cb) {
        toWatch(() -> cb.onPeriodTime(PERIOD_QUICK_VIEW, copy(watch.getQuickViewTime(), CRPPeriodTimeInfo.class)));
    }

    public void sendQuickViewTime(CRPPeriodTimeInfo info) {
        CRPPeriodTimeInfo sent = copy(info, CRPPeriodTimeInfo.class);
        toWatch(() -> watch.setQuickViewTime(sent));
    }

    public void queryDoNotDistrubTime(CRPDevicePeriodTimeCallback cb) {
        toWatch(() -> cb.onPeriodTime(PERIOD_DO_NOT_DISTURB, copy(watch.getDoNotDisturb(), CRPPeriodTimeInfo.class)));
    }

    public void sendDoNotDistrubTime(CRPPeriodTimeInfo info) {
        CRPPeriodTimeInfo sent = copy(info, CRPPeriodTimeInfo.class);
        toWatch(() -> watch.setDoNotDisturb(sent));
    }

    public void queryMaxHeartRate(CRPDeviceMaxHeartRateCallback cb) {
        toWatch(() -> cb.onHeartRate(watch.getMaxHeartRate(), watch.isMaxHeartRateEnabled()));
    }

    /** The rate goes as an unsigned byte (170..220 bpm arrive as negative Java bytes). */
    public void setMaxHeartRate(byte heartRate, boolean enable) {
        toWatch(() -> watch.setMaxHeartRate(heartRate & 0xFF, enable));
    }

    public void queryPhysiologcalPeriod(CRPDevicePhysiologcalPeriodCallback cb) {
        toWatch(() -> cb.onPhysiologcalPeriod(copy(watch.getPhysiologcalPeriod(), CRPPhysiologcalPeriodInfo.class)));
    }

    public void sendPhysiologcalPeriod(CRPPhysiologcalPeriodInfo info) {
        CRPPhysiologcalPeriodInfo sent = copy(info, CRPPhysiologcalPeriodInfo.class);
        toWatch(() -> watch.setPhysiologcalPeriod(sent));
    }

    public void queryDrinkWaterReminderPeriod(CRPDeviceDrinkWaterPeriodCallback cb) {
        toWatch(() -> cb.onDrinkWaterPeriod(copy(watch.getDrinkWater(), CRPDrinkWaterPeriodInfo.class)));
    }

    public void sendDrinkWaterReminder(CRPDrinkWaterPeriodInfo info) {
        CRPDrinkWaterPeriodInfo sent = copy(info, CRPDrinkWaterPeriodInfo.class);
        toWatch(() -> watch.setDrinkWater(sent));
    }

    /** The answer goes to the battery-saving listener. */
    public void queryBatterySaving() {
        toWatch(() -> {
            if (batterySavingListener != null) batterySavingListener.onBatterSaving(watch.isBatterySaving());
        });
    }

    public void sendBatterySaving(boolean enable) {
        toWatch(() -> watch.setBatterySaving(enable));
    }

    /** Factory reset. */
    public void reset() {
        toWatch(() -> watch.reset());
    }

    public void sendUserInfo(CRPUserInfo info) {
        toWatch(() -> watch.setUserInfo(info));
    }

    /** Centimetres, as an unsigned byte. */
    public void sendStepLength(byte length) {
        toWatch(() -> watch.setStepLength(length & 0xFF));
    }

    public void sendTodayWeather(CRPTodayWeatherInfo info) {
        CRPTodayWeatherInfo sent = copy(info, CRPTodayWeatherInfo.class);
        toWatch(() -> watch.setTodayWeather(sent));
    }

    public void sendFutureWeather(CRPFutureWeatherInfo info) {
        CRPFutureWeatherInfo sent = copy(info, CRPFutureWeatherInfo.class);
        toWatch(() -> watch.setFutureWeather(sent));
    }

    public void sendMessage(CRPMessageInfo info) {
        CRPMessageInfo sent = copy(info, CRPMessageInfo.class);
        toWatch(() -> watch.getMessages().add(sent));
    }

    public void queryWatchFaceStore(CRPWatchFaceStoreCallback cb) {
        toWatch(() -> cb.onWatchFaceStoreChange(new CRPWatchFaceStoreInfo(new ArrayList<>(watch.getWatchFaces()))));
    }

    // --- alarms, cards, contacts ---

    /** The answer goes to onNewAlarmList, ordered by id. */
    public void queryAllNewAlarm(CRPAlarmCallback cb) {
        toWatch(() -> cb.onNewAlarmList(copies(watch.getAlarms().values(), CRPAlarmInfo.class)));
    }

    /** Adds or replaces the alarm with this id (0..7); other ids are ignored. */
    public void sendNewAlarm(CRPAlarmInfo info) {
        CRPAlarmInfo sent = copy(info, CRPAlarmInfo.class);
        toWatch(() -> {
            if (sent.getId() >= 0 && sent.getId() < StandInWatch.MAX_ALARMS) watch.getAlarms().put(sent.getId(), sent);
        });
    }

    public void deleteNewAlarm(int id) {
        toWatch(() -> watch.getAlarms().remove(id));
    }

    /** The card limit and the ids of the cards the watch holds. */
    public void queryElectronicCardCount(CRPElectronicCardCountCallback cb) {
        toWatch(() -> cb.onElectronicCardCount(
                new CRPElectronicCardCountInfo(watch.getCardLimit(), new ArrayList<>(watch.getCards().keySet()))));
    }

    /** The card with this id, or an empty one if the watch holds none there. */
    public void queryElectronicCard(int id, CRPElectronicCardCallback cb) {
        toWatch(() -> {
            CRPElectronicCardInfo card = watch.getCards().get(id);
            cb.onElectronicCard(card == null ? new CRPElectronicCardInfo(id, "", "") : copy(card, CRPElectronicCardInfo.class));
        });
    }

    /** Adds or replaces the card with this id (below the card limit); other ids are ignored. */
    public void sendElectronicCard(CRPElectronicCardInfo info) {
        CRPElectronicCardInfo sent = copy(info, CRPElectronicCardInfo.class);
        toWatch(() -> {
            if (sent.getId() >= 0 && sent.getId() < watch.getCardLimit()) watch.getCards().put(sent.getId(), sent);
        });
    }

    public void deleteElectronicCard(int id) {
        toWatch(() -> watch.getCards().remove(id));
    }

    /** How many quick contacts the watch holds at most. */
    public void checkSupportQuickContact(CRPContactConfigCallback cb) {
        toWatch(() -> cb.onContactConfig(new CRPContactConfigInfo(watch.getContactLimit())));
    }

    /** Saves the contact under its id (below the limit: onSavedSuccess, else onSavedFail). */
    public void sendContact(CRPContactInfo info) {
        CRPContactInfo sent = copy(info, CRPContactInfo.class);
        toWatch(() -> {
            int id = sent.getId();
            boolean saved = id >= 0 && id < watch.getContactLimit();
            if (saved) watch.getContacts().put(id, sent);
            if (contactListener == null) return;
            if (saved) contactListener.onSavedSuccess(id);
            else contactListener.onSavedFail(id);
        });
    }

    public void deleteContact(int id) {
        toWatch(() -> watch.getContacts().remove(id));
    }
}
