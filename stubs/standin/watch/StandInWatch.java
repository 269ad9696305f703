// Stand-in for the maker's watch (the device behind the watch SDK com.crrepa.ble): it keeps its own
// settings, the data the app sends it (alarms, cards, contacts, messages, weather, user info), what
// it counted (steps, sleep, trainings) and what it measured. The stand-in CRPBleConnection reads
// and changes this state; a started measurement reads the wearer (heartRate, sbp/dbp, bloodOxygen)
// after MEASURE_MILLIS on the main looper. Tests read and set the state through the accessors.
package standin.watch;

import android.os.Handler;
import android.os.Looper;

import com.crrepa.ble.conn.bean.CRPAlarmInfo;
import com.crrepa.ble.conn.bean.CRPContactInfo;
import com.crrepa.ble.conn.bean.CRPDrinkWaterPeriodInfo;
import com.crrepa.ble.conn.bean.CRPElectronicCardInfo;
import com.crrepa.ble.conn.bean.CRPFutureWeatherInfo;
import com.crrepa.ble.conn.bean.CRPHistoryBloodOxygenInfo;
import com.crrepa.ble.conn.bean.CRPHistoryBloodPressureInfo;
import com.crrepa.ble.conn.bean.CRPHistoryHeartRateInfo;
import com.crrepa.ble.conn.bean.CRPHistoryTrainingInfo;
import com.crrepa.ble.conn.bean.CRPMessageInfo;
import com.crrepa.ble.conn.bean.CRPPeriodTimeInfo;
import com.crrepa.ble.conn.bean.CRPPhysiologcalPeriodInfo;
import com.crrepa.ble.conn.bean.CRPSedentaryReminderPeriodInfo;
import com.crrepa.ble.conn.bean.CRPSleepInfo;
import com.crrepa.ble.conn.bean.CRPStepInfo;
import com.crrepa.ble.conn.bean.CRPTodayWeatherInfo;
import com.crrepa.ble.conn.bean.CRPTrainingInfo;
import com.crrepa.ble.conn.bean.CRPUserInfo;
import com.crrepa.ble.conn.bean.CRPWatchFaceStoreInfo.WatchFaceBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class StandInWatch {
    /** Measurement kinds. */
    public static final int HEART_RATE = 0, BLOOD_PRESSURE = 1, BLOOD_OXYGEN = 2;
    public static final long MEASURE_MILLIS = 2000;
    public static final int MAX_ALARMS = 8;
    /** Days the watch keeps steps and sleep for: today (0), yesterday (1), the day before (2). */
    public static final int DAYS = 3;

    /** What the stand-in CRPBleConnection gives a watch it connects to. */
    public interface Link {
        /** Today's steps changed. */
        void stepsChanged();

        /** The training going on changed. */
        void trainingChanged();

        /** The watch went away without the app asking. */
        void drop();
    }

    private final String name, mac;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Link link;

    // the wearer, as a measurement reads them
    private int heartRate = 72, sbp = 118, dbp = 76, bloodOxygen = 98;
    // counted and measured, index = days ago
    private final int[] steps = {3456, 8012, 6520};
    private final CRPSleepInfo[] sleep = new CRPSleepInfo[DAYS];
    private final Runnable[] measuring = new Runnable[3];
    private final List<CRPHistoryHeartRateInfo> heartRates = new ArrayList<>();
    private final List<CRPHistoryBloodPressureInfo> bloodPressures = new ArrayList<>();
    private final List<CRPHistoryBloodOxygenInfo> bloodOxygens = new ArrayList<>();
    private int movementType, movementState, trainingSeconds, trainingSteps;
    private Date trainingStart;
    private final List<CRPHistoryTrainingInfo> trainings = new ArrayList<>();
    // what the watch is built with
    private int cardLimit = 5, contactLimit = 10;
    private final List<WatchFaceBean> watchFaces = new ArrayList<>(Arrays.asList(
            new WatchFaceBean(1, ""), new WatchFaceBean(2, ""), new WatchFaceBean(3, "")));
    // set by the app; reset() brings back the factory values
    private int goalStep, timeSystem, timingHeartRate, displayTime, maxHeartRate, stepLength, finds;
    private boolean sedentaryReminder, quickView, maxHeartRateEnabled, batterySaving;
    private CRPSedentaryReminderPeriodInfo sedentaryPeriod;
    private CRPPeriodTimeInfo quickViewTime, doNotDisturb;
    private CRPPhysiologcalPeriodInfo physiologcalPeriod;
    private CRPDrinkWaterPeriodInfo drinkWater;
    private CRPUserInfo userInfo;
    private CRPTodayWeatherInfo todayWeather;
    private CRPFutureWeatherInfo futureWeather;
    private final TreeMap<Integer, CRPAlarmInfo> alarms = new TreeMap<>();
    private final TreeMap<Integer, CRPElectronicCardInfo> cards = new TreeMap<>();
    private final TreeMap<Integer, CRPContactInfo> contacts = new TreeMap<>();
    private final List<CRPMessageInfo> messages = new ArrayList<>();

    public StandInWatch(String name, String mac) {
        this.name = name;
        this.mac = mac.toUpperCase(Locale.ROOT);
        for (int day = 0; day < DAYS; day++) {
            sleep[day] = night(1, 0, 90, 2, 90, 210, 1, 210, 330, 0, 330, 345, 2, 345, 420);
        }
        reset();
    }

    /** A night from (type, start minute, end minute) triples, with its totals. */
    public static CRPSleepInfo night(int... typeStartEnd) {
        CRPSleepInfo info = new CRPSleepInfo();
        int[] byType = new int[3];
        for (int i = 0; i + 2 < typeStartEnd.length; i += 3) {
            CRPSleepInfo.DetailBean detail = new CRPSleepInfo.DetailBean();
            detail.setType(typeStartEnd[i]);
            detail.setStartTime(typeStartEnd[i + 1]);
            detail.setEndTime(typeStartEnd[i + 2]);
            detail.setTotalTime(detail.getEndTime() - detail.getStartTime());
            byType[detail.getType()] += detail.getTotalTime();
            info.getDetails().add(detail);
        }
        info.setSoberTime(byType[0]);
        info.setLightTime(byType[1]);
        info.setRestfulTime(byType[2]);
        info.setTotalTime(byType[1] + byType[2]);
        return info;
    }

    /** Factory settings; the app's alarms, cards, contacts, messages, weather and user info go. */
    public void reset() {
        goalStep = 8000;
        timeSystem = 1; // 24-hour
        timingHeartRate = 0;
        displayTime = 5;
        maxHeartRate = 180;
        maxHeartRateEnabled = false;
        stepLength = 70;
        sedentaryReminder = false;
        sedentaryPeriod = null;
        quickView = true;
        batterySaving = false;
        quickViewTime = new CRPPeriodTimeInfo(8, 0, 22, 0);
        doNotDisturb = new CRPPeriodTimeInfo(22, 0, 7, 0);
        physiologcalPeriod = new CRPPhysiologcalPeriodInfo();
        physiologcalPeriod.setPhysiologcalPeriod(28);
        physiologcalPeriod.setMenstrualPeriod(5);
        physiologcalPeriod.setStartDate(new Date());
        physiologcalPeriod.setReminderHour(9);
        drinkWater = new CRPDrinkWaterPeriodInfo();
        drinkWater.setStartHour(9);
        drinkWater.setCount(8);
        drinkWater.setPeriod(60);
        userInfo = null;
        todayWeather = null;
        futureWeather = null;
        alarms.clear();
        cards.clear();
        contacts.clear();
        messages.clear();
    }

    // --- measuring, moving ---

    /** Measures [kind] from the wearer after MEASURE_MILLIS, keeps the reading, then runs done. */
    public void startMeasure(final int kind, final Runnable done) {
        stopMeasure(kind);
        measuring[kind] = new Runnable() {
            @Override
            public void run() {
                measuring[kind] = null;
                Date now = new Date();
                if (kind == HEART_RATE) heartRates.add(new CRPHistoryHeartRateInfo(now, heartRate));
                if (kind == BLOOD_PRESSURE) bloodPressures.add(new CRPHistoryBloodPressureInfo(now, sbp, dbp));
                if (kind == BLOOD_OXYGEN) bloodOxygens.add(new CRPHistoryBloodOxygenInfo(now, bloodOxygen));
                done.run();
            }
        };
        main.postDelayed(measuring[kind], MEASURE_MILLIS);
    }

    public void stopMeasure(int kind) {
        if (measuring[kind] != null) main.removeCallbacks(measuring[kind]);
        measuring[kind] = null;
    }

    public boolean isMeasuring(int kind) {
        return measuring[kind] != null;
    }

    public void startMovement(int type) {
        movementType = type;
        movementState = 0;
        trainingStart = new Date();
        trainingSeconds = 0;
        trainingSteps = 0;
    }

    /** -1 ends the training (it goes to the history), -2 pauses, -3 resumes. */
    public void setMovementState(int state) {
        movementState = state;
        if (state == -1 && movementType != 0) {
            trainings.add(new CRPHistoryTrainingInfo(movementType, trainingStart, trainingSeconds));
            movementType = 0;
        }
    }

    public CRPTrainingInfo getTraining() {
        int distance = trainingSteps * stepLength / 100;
        return new CRPTrainingInfo(trainingSeconds, trainingSteps, distance, calories(distance));
    }

    /** What the wearer did so far in this training. */
    public void setTraining(int seconds, int steps) {
        trainingSeconds = seconds;
        trainingSteps = steps;
        if (link != null) link.trainingChanged();
    }

    public List<CRPHistoryTrainingInfo> getTrainings() { return trainings; }
    public int getMovementType() { return movementType; }
    public int getMovementState() { return movementState; }

    private int calories(int meters) {
        return meters * (userInfo == null ? 60 : userInfo.getWeight()) / 1000;
    }

    // --- radio side, used by the stand-in CRPBleConnection ---

    /** A new link replaces the old one, which drops. */
    public void connected(Link newLink) {
        Link old = link;
        link = newLink;
        if (old != null && old != newLink) old.drop();
    }

    public void disconnected(Link closing) {
        if (link == closing) link = null;
    }

    void outOfRange() {
        Link l = link;
        link = null;
        if (l != null) l.drop();
    }

    // --- what a test (and the connection) reads and sets ---

    public String getName() { return name; }
    public String getMac() { return mac; }
    public boolean isConnected() { return link != null; }

    public int getSteps(int daysAgo) { return steps[daysAgo]; }

    /** The wearer walked; a change of today's steps is reported to a connected app. */
    public void setSteps(int daysAgo, int count) {
        steps[daysAgo] = count;
        if (daysAgo == 0 && link != null) link.stepsChanged();
    }

    public CRPStepInfo getStepInfo(int daysAgo) {
        int distance = steps[daysAgo] * stepLength / 100;
        return new CRPStepInfo(steps[daysAgo], distance, calories(distance), steps[daysAgo] / 100);
    }

    public CRPSleepInfo getSleep(int daysAgo) { return sleep[daysAgo]; }
    public void setSleep(int daysAgo, CRPSleepInfo info) { sleep[daysAgo] = info; }

    public int getHeartRate() { return heartRate; }
    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }
    public int getSbp() { return sbp; }
    public int getDbp() { return dbp; }
    public void setBloodPressure(int sbp, int dbp) { this.sbp = sbp; this.dbp = dbp; }
    public int getBloodOxygen() { return bloodOxygen; }
    public void setBloodOxygen(int bloodOxygen) { this.bloodOxygen = bloodOxygen; }
    public List<CRPHistoryHeartRateInfo> getHeartRates() { return heartRates; }
    public List<CRPHistoryBloodPressureInfo> getBloodPressures() { return bloodPressures; }
    public List<CRPHistoryBloodOxygenInfo> getBloodOxygens() { return bloodOxygens; }

    public int getGoalStep() { return goalStep; }
    public void setGoalStep(int goalStep) { this.goalStep = goalStep; }
    /** 0 12-hour, 1 24-hour. */
    public int getTimeSystem() { return timeSystem; }
    public void setTimeSystem(int timeSystem) { this.timeSystem = timeSystem; }
    /** Minutes between timed heart-rate measurements, 0 off. */
    public int getTimingHeartRate() { return timingHeartRate; }
    public void setTimingHeartRate(int interval) { timingHeartRate = interval; }
    public boolean isSedentaryReminder() { return sedentaryReminder; }
    public void setSedentaryReminder(boolean on) { sedentaryReminder = on; }
    public CRPSedentaryReminderPeriodInfo getSedentaryPeriod() { return sedentaryPeriod; }
    public void setSedentaryPeriod(CRPSedentaryReminderPeriodInfo info) { sedentaryPeriod = info; }
    /** Seconds the screen stays on. */
    public int getDisplayTime() { return displayTime; }
    public void setDisplayTime(int seconds) { displayTime = seconds; }
    public boolean isQuickView() { return quickView; }
    public void setQuickView(boolean on) { quickView = on; }
    public CRPPeriodTimeInfo getQuickViewTime() { return quickViewTime; }
    public void setQuickViewTime(CRPPeriodTimeInfo info) { quickViewTime = info; }
    public CRPPeriodTimeInfo getDoNotDisturb() { return doNotDisturb; }
    public void setDoNotDisturb(CRPPeriodTimeInfo info) { doNotDisturb = info; }
    public int getMaxHeartRate() { return maxHeartRate; }
    public boolean isMaxHeartRateEnabled() { return maxHeartRateEnabled; }
    public void setMaxHeartRate(int rate, boolean enabled) { maxHeartRate = rate; maxHeartRateEnabled = enabled; }
    public CRPPhysiologcalPeriodInfo getPhysiologcalPeriod() { return physiologcalPeriod; }
    public void setPhysiologcalPeriod(CRPPhysiologcalPeriodInfo info) { physiologcalPeriod = info; }
    public CRPDrinkWaterPeriodInfo getDrinkWater() { return drinkWater; }
    public void setDrinkWater(CRPDrinkWaterPeriodInfo info) { drinkWater = info; }
    public boolean isBatterySaving() { return batterySaving; }
    public void setBatterySaving(boolean on) { batterySaving = on; }
    public CRPUserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(CRPUserInfo info) { userInfo = info; }
    /** Centimetres. */
    public int getStepLength() { return stepLength; }
    public void setStepLength(int cm) { stepLength = cm; }
    public CRPTodayWeatherInfo getTodayWeather() { return todayWeather; }
    public void setTodayWeather(CRPTodayWeatherInfo info) { todayWeather = info; }
    public CRPFutureWeatherInfo getFutureWeather() { return futureWeather; }
    public void setFutureWeather(CRPFutureWeatherInfo info) { futureWeather = info; }
    /** Alarms by id (0..MAX_ALARMS-1). */
    public TreeMap<Integer, CRPAlarmInfo> getAlarms() { return alarms; }
    /** Cards by id (0..cardLimit-1). */
    public TreeMap<Integer, CRPElectronicCardInfo> getCards() { return cards; }
    public int getCardLimit() { return cardLimit; }
    /** Quick contacts by id (0..contactLimit-1). */
    public TreeMap<Integer, CRPContactInfo> getContacts() { return contacts; }
    public int getContactLimit() { return contactLimit; }
    public void setContactLimit(int limit) { contactLimit = limit; }
    public List<CRPMessageInfo> getMessages() { return messages; }
    public List<WatchFaceBean> getWatchFaces() { return watchFaces; }
    /** How often the app asked the watch to make itself found. */
    public int getFinds() { return finds; }
    public void find() { finds++; }
}
