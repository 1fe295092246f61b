/*
 * Sends the user's backup configuration to the cloud as lists of FileDescriptor records through
 * CloudTransferEngine.sendRecords, in two kinds: infoType 0 carries the last settings (switches,
 * locale, schedule time and per-type masks) and infoType 1 carries which backup items are checked.
 * Each list is rebuilt from BackupSettings or AppConfig just before it is sent, and the send
 * result is written to the UserInfo store as a per-kind failure flag. retryFailedSettings reads
 * those flags and resends only the kinds still marked failed.
 */
package com.drarivik.kbackup.backup;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.common.utils.Log.KLog;
import com.drarivik.common.utils.Log.KLog.KLogFeature;
import com.drarivik.kbackup.config.AppConfig;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.define.BackupSwitches;
import com.drarivik.kbackup.net.CloudTransferEngine;
import com.drarivik.kbackup.net.UserInfo;

import java.util.ArrayList;

public final class BackupSettingsSync {
    /**
     * Holds the two failure flags; taken from the UserInfo singleton for the constructor's
     * context.
     */
    private UserInfo   settingsStore = null;
    private Context context = null;
    private CloudTransferEngine  engine = null;
    /**
     * Reused by every syncSettings call; each build clears it first, so it holds only the last
     * list built for its kind (selectedList below works the same way for type 1).
     */
    private  ArrayList<FileDescriptor> settingsList = new ArrayList<FileDescriptor>();
    private ArrayList<FileDescriptor> selectedList  = new ArrayList<FileDescriptor>();
    
    
    //构造函数 
    public BackupSettingsSync(Context context, CloudTransferEngine engine) {
       this.context  = context;
       // syncSettings calls the engine without a null check, so it needs a non-null engine;
       // retryFailedSettings skips sending when the engine is null.
       this.engine   = engine;
       settingsStore = UserInfo.getInstance(this.context);
    }
    
    //备份设置，分成两种，一个是上次设置项，一个是选中的类型项
    public final int syncSettings(int infoType) {
        // Stays -1 for any infoType other than 0 or 1, and in that case no list is built and no
        // flag changes.
        int retCode = -1;
        if(infoType == 0){
            buildSettingsList(settingsList);
            // Any non-zero result marks the settings kind as failed so retryFailedSettings sends
            // it again; 0 clears the mark.
            retCode = engine.sendRecords(settingsList, infoType);
            if(retCode == 0){
            	settingsStore.setSettingBackupFail(false);
            }else{
            	settingsStore.setSettingBackupFail(true);
            }        
        }else if(1 == infoType){
            buildSelectedList(selectedList);
            // Same flag rule as for type 0, but on the separate selected-items flag.
            retCode = engine.sendRecords(selectedList, infoType);
            if(retCode == 0){
            	settingsStore.setSelectedBackupFail(false);
            }else{
            	settingsStore.setSelectedBackupFail(true);
            }
        }   
        return retCode;
    }


    //获取上次设置项参数，准备传输
    private void buildSettingsList(ArrayList<FileDescriptor> infoList){
    	String languageName;
    	String coutryName;
    	// Clearing keeps repeated builds on a reused list from stacking entries; the list must not
    	// be null, since entries are added to it unconditionally.
    	if(infoList != null&&infoList.size()>0){
    		infoList.clear();
    	}
    	
    	FileDescriptor contactsFD;
        FileDescriptor smsFD;
        FileDescriptor calllogFD;
        FileDescriptor calendarFD;
        FileDescriptor alarmFD;
        FileDescriptor bookmarkFD;
        FileDescriptor pictureFD;
        FileDescriptor dictFD;
        FileDescriptor musicFD;
    
        //自运行开关
        boolean bAutoBackup = BackupSettings.getInstance(context).isAutoBackup();
        // Each FileDescriptor serves as a key/value record: the description is the key and the
        // value goes in whichever field fits its type, enabled for booleans, label for strings,
        // priority or limit for the time, count for masks. The method always adds 18 records.
        FileDescriptor  autoBackupFD = new FileDescriptor();
        autoBackupFD.setDescription("autobackup");
        autoBackupFD.setEnabled(bAutoBackup);
        infoList.add(autoBackupFD);

        //备份提醒
        boolean bNotify = BackupSettings.getInstance(context).isBackupNotify();  
        FileDescriptor backupTipsFD = new FileDescriptor();
        backupTipsFD.setDescription("backupTips");
        backupTipsFD.setEnabled(bNotify);
        infoList.add(backupTipsFD);

        // Language and country come from one loaded locale object but are sent as two separate
        // label records.
        AccountInfo localInfo = BackupSettings.getInstance(context).loadLocale(context);
        languageName = localInfo.getLanguage();
        FileDescriptor languageFD = new FileDescriptor();
        languageFD.setDescription("language");
        languageFD.setLabel(languageName);
        infoList.add(languageFD);
        
        coutryName = localInfo.getCountry();
        FileDescriptor countryFD = new FileDescriptor();
        countryFD.setDescription("country");
        countryFD.setLabel(coutryName);
        infoList.add(countryFD);
        
        
        // The time is split into two records, "time_h" with the hour in priority and "time_m" with
        // the minute in limit; e.g. 23:30 sends priority 23 and limit 30.
        int hoursOfDay = BackupSettings.getInstance(context).getAutoBackupHour();   
        int minutesOfHour = BackupSettings.getInstance(context).getAutoBackupMinute();
        FileDescriptor timeFD = new FileDescriptor();
        timeFD.setDescription("time_h");
        timeFD.setPriority(hoursOfDay);
        infoList.add(timeFD);
    
        
        FileDescriptor timeFDM = new FileDescriptor();
        timeFDM.setDescription("time_m");
        timeFDM.setLimit(minutesOfHour);
        infoList.add(timeFDM);
        
        
        

        //电量保护
        boolean bPower = BackupSettings.getInstance(context).isPowerProtection();
        FileDescriptor powerFD = new FileDescriptor();
        powerFD.setDescription("power");
        powerFD.setEnabled(bPower);
        infoList.add(powerFD);

        boolean bAutoBackupNotify = BackupSettings.getInstance(context).isAutoBackupNotify();
        FileDescriptor abNotifyFD = new FileDescriptor();
        abNotifyFD.setDescription("autobackup_notify");
        abNotifyFD.setEnabled(bAutoBackupNotify);
        infoList.add(abNotifyFD);
        
        //是否允许上报信息
        boolean bUserReport = BackupSettings.getInstance(context).isAllowedReportInfo();
        FileDescriptor userReportFD = new FileDescriptor();
        userReportFD.setDescription("user_report");
        userReportFD.setEnabled(bUserReport);
        infoList.add(userReportFD);

        //类型选中开关，如：联系人，短信。。。。。。
        int mask = BackupSettings.getInstance(context).getContactsBackupMask();
        contactsFD = new FileDescriptor();
        contactsFD.setDescription("contacts");
        contactsFD.setCount(mask);
        infoList.add(contactsFD);

        mask = BackupSettings.getInstance(context).getSmsBackupMask();
        smsFD = new FileDescriptor();
        smsFD.setDescription("sms");
        smsFD.setCount(mask);
        infoList.add(smsFD);

        mask = BackupSettings.getInstance(context).getCalllogBackupMask();
        calllogFD = new FileDescriptor();
        calllogFD.setDescription("callLog");
        calllogFD.setCount(mask);
        infoList.add(calllogFD);

        mask = BackupSettings.getInstance(context).getCalendarBackupMask();
        calendarFD = new FileDescriptor();
        calendarFD.setDescription("calendar");
        calendarFD.setCount(mask);
        infoList.add(calendarFD);

        mask = BackupSettings.getInstance(context).getAlarmBackupMask();
        alarmFD = new FileDescriptor();
        alarmFD.setDescription("alarm");
        alarmFD.setCount(mask);
        infoList.add(alarmFD);

        mask = BackupSettings.getInstance(context).getBookmarkBackupMask();
        bookmarkFD = new FileDescriptor();
        bookmarkFD.setDescription("bookmark");
        bookmarkFD.setCount(mask);
        infoList.add(bookmarkFD);

        mask = BackupSettings.getInstance(context).getPictureBackupMask();
        pictureFD = new FileDescriptor();
        pictureFD.setDescription("picture");
        pictureFD.setCount(mask);
        infoList.add(pictureFD);
        
        mask = BackupSettings.getInstance(context).getDictBackupMask();
        dictFD = new FileDescriptor();
        dictFD.setDescription("dict");
        dictFD.setCount(mask);
        infoList.add(dictFD);
        
        mask = BackupSettings.getInstance(context).getMusicBackupMask();
        musicFD = new FileDescriptor();
        musicFD.setDescription("music");
        musicFD.setCount(mask);
        infoList.add(musicFD);
   
        return ;
    }


    //获取备份选中项，准备传输
    private void buildSelectedList(ArrayList<FileDescriptor> infoList){
        if(infoList != null&&infoList.size()>0){
            infoList.clear();
        }
        
        FileDescriptor fileDesp = null;
        
        // 根据用户配置设置列表
        AppConfig appConfig = AppConfig.getInstance(context);
        
        // Flattens every (type, item) pair into consecutive keys from 0, so the size is the total
        // item count over all types; e.g. types with 2 and 3 items give keys 0 to 4, and key 2 is
        // type 1, item 0.
        SparseBooleanArray selectedArray= new SparseBooleanArray();
        int size = 0;
        int colIndex=0;
        for(int i=0; i<BackupSwitches.types.length; i++) {
            for(int k=0; k < BackupSwitches.typeItems[i].length; k++){
                selectedArray.put(colIndex, appConfig.isBackupItemChecked(i, k));
                colIndex++;
            }
        }
        size=selectedArray.size();
        
        // With no types or items the size is 0 and the list stays empty.
        if(size > 0){
            for(int i=0; i < size; i++){
                String bkItem = "";        
                // Names are assigned by flattened position, not by type, and only indexes 0 to 8
                // get one; any later index still adds a record, but its description is "".
                switch(i){
                case 0: 
                    bkItem = "contacts";
                    break;
                case 1:
                    bkItem = "sms";
                    break;
                case 2:
                    bkItem = "callLog";
                    break;
                case 3: 
                    bkItem = "calendar";
                    break;
                case 4:
                    bkItem = "alarm";
                    break;        
                case 5:
                    bkItem = "bookmark";
                    break;
                case 6:
                    bkItem = "dict";
                    break;    
                case 7:
                    bkItem = "picture";
                    break;
                case 8:
                    bkItem = "music";
                    break;
                default:                        
                    break;
                }
                
                fileDesp = new FileDescriptor();
                fileDesp.setDescription(bkItem);
                // Keys were put densely from 0, so get(i) returns the stored checked state for
                // every i below size.
                fileDesp.setEnabled(selectedArray.get(i));
                infoList.add(fileDesp);
            }
        }
        return ;
    }

    
    /**
     * Resends each kind only when its flag is set and an engine exists; the flags are read through
     * the UserInfo instance for the given context but written through settingsStore.
     */
    public final void retryFailedSettings(Context context){
        boolean isSettingAgain = UserInfo.getInstance(context).isSettingBackupFail("setting_backup_fail");
        KLog.debug(KLogFeature.backup," isSettingAgain = "+isSettingAgain);
        if(isSettingAgain&&engine != null){
            // A local list keeps a retry from replacing the contents of the reused settingsList
            // field.
            ArrayList<FileDescriptor> settingsList = new ArrayList<FileDescriptor>();
            buildSettingsList(settingsList);
            int ret = -1;
            // buildSettingsList always adds its 18 records, so this branch is taken whenever it is
            // reached.
            if(settingsList.size()>0){
                ret = engine.sendRecords(settingsList, 0);
                if(ret == 0){
                	settingsStore.setSettingBackupFail(false);
                }else{
                	settingsStore.setSettingBackupFail(true);
                }
            }
        }
        boolean isSelectedAgain = UserInfo.getInstance(context).isSelectedBackupFail("selected_backup_fail");
        KLog.debug(KLogFeature.backup," isSelectedAgain = "+isSelectedAgain);
        if(isSelectedAgain&&engine != null){
            ArrayList<FileDescriptor> selectedList = new ArrayList<FileDescriptor>();
            buildSelectedList(selectedList);
            int ret = -1;
            // An empty selection list is not sent and leaves the selected-items failure flag set.
            if(selectedList.size()>0){
                ret = engine.sendRecords(selectedList, 1);
                if(ret == 0){
                	settingsStore.setSelectedBackupFail(false);
                }else{
                	settingsStore.setSelectedBackupFail(true);
                }
            }
        }     
    }

}
