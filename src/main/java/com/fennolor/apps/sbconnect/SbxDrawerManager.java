/*
 * Builds the navigation drawer's item list for the connected speaker and tracks which drawer entry
 * is current. loadItems tests the device name with DeviceUtils checks in a fixed order and picks
 * one of six sets of parallel arrays. It copies that set's titles, menu ids, keys and icons into
 * four shared static lists whose indexes line up. Screens then read those lists by position:
 * indexOfCurrentKey turns the stored current key into a row, getKeyForMenuId turns a clicked menu
 * id back into a key, and isTitleItem tells section headers from selectable rows. Both lookups
 * reload the lists if they are empty, using the manager and device saved by the last loadItems
 * call.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

public class SbxDrawerManager {
    /**
     * Saved by loadItems so that later lookups can rebuild the lists without being handed the
     * device again; both fields stay null until loadItems first runs.
     */
    private static SbxDeviceManager deviceManager = null;
    private static SbxDevice device = null;    
    
    /**
     * Each layout is four arrays of equal length read by the same index: string resource for the
     * label, menu id, key and drawable. Rows whose key starts with "title_" are section headers,
     * and in every set they carry menu id 0 and icon 0; the "title_NULL" rows also carry title 0.
     * A new row must go in at the same position in all four arrays of its set, or loadItems will
     * pair a label with the wrong id.
     */
    public static class NavDrawer{
        /**
         * Eleven rows per array. This set is also used when none of the DeviceUtils name checks
         * match.
         */
        private static final int BLASTERX_TITLE_IDS[]={
            R.string.nav_favorites,
            R.string.nav_source,
            R.string.nav_music,
            R.string.usb_drive,
            R.string.nav_sounding,
            R.string.blasterx_experience,
            R.string.nav_setup,
            R.string.nav_connection,
            0,
            R.string.nav_settings,
            R.string.nav_about,
        };
        private static final int BLASTERX_MENU_IDS[]={
            R.id.navdrawer_home,
            R.id.navdrawer_source,
            0,
            R.id.navdrawer_usbdrive,  
            0,
            R.id.navdrawer_sbxeffects_modifiable,
            0,
            R.id.navdrawer_connection,
            0,
            R.id.navdrawer_settings,
            R.id.navdrawer_about,            
        };
        private static final String BLASTERX_KEYS[]={
            "home",
            "source",
            "title_music",
            "usbdrive",
            "title_sounding",
            "sbxeffects",
            "title_setup",
            "connection",
            "title_NULL",
            "settings",
            "about",
        };
        private static final int BLASTERX_ICON_IDS[]={
            R.drawable.svg_ic_home_normal,
            R.drawable.svg_ic_source_normal,
            0,
            R.drawable.svg_ic_flashdrive_normal,
            0,
            R.drawable.ic_sound_experience,
            0,
            R.drawable.svg_ic_connectspk_selected,
            0,
            0,
            0,
        };
        /**
         * Ten rows per array, with a music-folder entry at index 2 where the other sets have the
         * music header.
         */
        private static final int MUSICFOLDER_TITLE_IDS[]={
            R.string.nav_favorites,
            R.string.nav_source,
            R.string.nav_music_folder,
            R.string.nav_sounding,
            R.string.nav_sound_experience,
            R.string.nav_setup,
            R.string.nav_connection,
            0,
            R.string.nav_settings,
            R.string.nav_about,
        };
        private static final int MUSICFOLDER_MENU_IDS[]={
            R.id.navdrawer_home,
            R.id.navdrawer_source,
            R.id.navdrawer_music_folder,
            0,
            R.id.navdrawer_sbxeffects,  
            0,
            R.id.navdrawer_connection,
            0,
            R.id.navdrawer_settings,
            R.id.navdrawer_about,            
        };
        private static final String MUSICFOLDER_KEYS[]={
            "home",
            "source",
            "music_folder",
            "title_sounding",
            "sbxeffects",
            "title_setup",
            "connection",
            "title_NULL",
            "settings",
            "about",
        };
        private static final int MUSICFOLDER_ICON_IDS[]={
            R.drawable.svg_ic_home_normal,
            R.drawable.svg_ic_source_normal,
            R.drawable.svg_ic_music_selected, 
            0,
            R.drawable.ic_sound_experience,
            0,
            R.drawable.svg_ic_connectspk_selected,
            0,
            0,
            0,
        };
        /**
         * Eight rows per array. The same layout is used for names that pass either of two
         * DeviceUtils checks.
         */
        private static final int SDCARD_TITLE_IDS[]={
            R.string.nav_favorites,
            R.string.nav_source,
            R.string.nav_music,
            R.string.sd_card,
            R.string.nav_setup,
            R.string.nav_connection,
            0,
            R.string.nav_about,
        };
        private static final int SDCARD_MENU_IDS[]={
            R.id.navdrawer_home,
            R.id.navdrawer_source,
            0,
            R.id.navdrawer_sdcard,
            0,
            R.id.navdrawer_connection,
            0,
            R.id.navdrawer_about,          
        };
        private static final String SDCARD_KEYS[]={
            "home",
            "source",
            "title_music",
            "sdcard",
            "title_setup",
            "connection",
            "title_NULL",
            "about",
        };
        private static final int SDCARD_ICON_IDS[]={
            R.drawable.svg_ic_home_normal,
            R.drawable.svg_ic_source_normal,
            0, 
            R.drawable.svg_ic_sd_card_normal,
            0,
            R.drawable.svg_ic_connectspk_normal,
            0,
            0,
        };
        /**
         * Eleven rows per array, and the only set with a tools header and an alarm row, at indexes
         * 7 and 8.
         */
        private static final int RADIO_TITLE_IDS[]={
            R.string.nav_favorites,
            R.string.nav_source,
            R.string.nav_music,
            R.string.sd_card,
            R.string.fm_radio,
            R.string.nav_setup,
            R.string.nav_connection,
            R.string.nav_tools,
            R.string.alarm,
            0,             
            R.string.nav_about,

        };
        private static final int RADIO_MENU_IDS[]={
            R.id.navdrawer_home,
            R.id.navdrawer_source,
            0,
            R.id.navdrawer_sdcard,  
            R.id.navdrawer_radio,
            0, // for "Setup"
            R.id.navdrawer_connection,
            0,      // for "Tools"
            R.id.navdrawer_alarm,
            0,
            R.id.navdrawer_about,            
        };
        private static final String RADIO_KEYS[]={
            "home",
            "source",
            "title_music",
            "sdcard", 
            "radio",
            "title_setup",
            "connection",
            "title_tools",
            "alarm",
            "title_NULL",             
            "about",
        };
        private static final int RADIO_ICON_IDS[]={
            R.drawable.svg_ic_home_normal, 
            R.drawable.svg_ic_source_normal, 
            0,
            R.drawable.svg_ic_sd_card_normal,
            R.drawable.svg_ic_radio_normal_24x24,
            0,
            R.drawable.svg_ic_connectspk_normal,
            0,
            R.drawable.svg_ic_alarm_normal_drawer,
            0,//"Title_NULL"
            0,//"About"
        };

        /**
         * Twelve rows per array, the longest set, holding both an SD card row and a USB drive row.
         */
        private static final int USB_TITLE_IDS[]={
            R.string.nav_favorites,
            R.string.nav_source,
            R.string.nav_music,
            R.string.sd_card,
            R.string.usb_drive,
            R.string.nav_sounding,
            R.string.nav_sound_experience,
            R.string.nav_setup,
            R.string.nav_connection,
            0,
            R.string.nav_settings,
            R.string.nav_about,
        };
        private static final int USB_MENU_IDS[]={
            R.id.navdrawer_home,
            R.id.navdrawer_source,
            0,
            R.id.navdrawer_sdcard, 
            R.id.navdrawer_usbdrive,
            0,
            R.id.navdrawer_sbxeffects,
            0,
            R.id.navdrawer_connection,
            0,
            R.id.navdrawer_settings,
            R.id.navdrawer_about,            
        };
        private static final String USB_KEYS[]={
            "home",
            "source",
            "title_music",
            "sdcard",
            "usbdrive", 
            "title_sounding",
            "sbxeffects",
            "title_setup",
            "connection",
            "title_NULL",
            "settings",
            "about",
        };
        private static final int USB_ICON_IDS[]={
            R.drawable.svg_ic_home_normal,
            R.drawable.svg_ic_source_normal,
            0,
            R.drawable.svg_ic_sd_card_normal,
            R.drawable.svg_ic_flashdrive_normal,
            0, 
            R.drawable.ic_sound_experience,
            0,
            R.drawable.svg_ic_connectspk_normal,
            0,
            0, 
            0,
        };

        /**
         * The menu ids and keys match the SDCARD set row for row, so both layouts lead to the same
         * "sdcard" entry. Only the label and icon at index 3 differ.
         */
        private static final int STORAGE_TITLE_IDS[] = {
                R.string.nav_favorites,
                R.string.nav_source,
                R.string.nav_music,
                R.string.storage_mp3,
                R.string.nav_setup,
                R.string.nav_connection,
                0,
                R.string.nav_about,
        };
        private static final int STORAGE_MENU_IDS[] = {
                R.id.navdrawer_home,
                R.id.navdrawer_source,
                0,
                R.id.navdrawer_sdcard,
                0,
                R.id.navdrawer_connection,
                0,
                R.id.navdrawer_about,
        };
        private static final String STORAGE_KEYS[] = {
                "home",
                "source",
                "title_music",
                "sdcard",
                "title_setup",
                "connection",
                "title_NULL",
                "about",
        };
        private static final int STORAGE_ICON_IDS[] = {
                R.drawable.svg_ic_home_normal,
                R.drawable.svg_ic_source_normal,
                0,
                R.drawable.ic_icon_mp3_storage1,
                0,
                R.drawable.svg_ic_connectspk_normal,
                0,
                0,
        };
        
        /**
         * Filled by loadItems and read by index in parallel. loadItems holds the itemTitleIds and
         * itemKeys locks while it writes all four lists; indexOfCurrentKey and isTitleItem lock
         * itemKeys, and getKeyForMenuId locks itemMenuIds.
         */
        public static ArrayList <Integer> itemTitleIds=new ArrayList<Integer>();
        public static ArrayList <Integer> itemMenuIds=new ArrayList<Integer>();
        public static ArrayList <String> itemKeys=new ArrayList<String>();
        public static ArrayList <Integer> itemIconIds=new ArrayList<Integer>();       
        /**
         * Starts as "home", which is index 0 of every set, so before any setCurrentKey call the
         * current row is the first one.
         */
        private static String currentKey=BLASTERX_KEYS[0];
        /**
         * Private and not reassigned in this class, so loadItems takes the branch that keeps every
         * RADIO row.
         */
        private static boolean includeAllItems=true;
        
        /**
         * Returns 0 until loadItems has run once.
         */
        public static int getItemCount(){
            synchronized (itemKeys){
                return itemKeys.size();
            }         
        }
        
        /**
         * Returns the row of the current key, or defaultValue when no row matches; empty lists are
         * reloaded first. Example: with the SDCARD set loaded and currentKey "connection", the
         * scan stops at index 5 and returns 5; with currentKey "alarm" nothing matches and
         * defaultValue comes back.
         */
        public static int indexOfCurrentKey(Context context,int defaultValue){
            int id=defaultValue;
            boolean isEmpty;
            // The emptiness check and the reload run under separate locks, because loadItems takes
            // its own locks on itemTitleIds and itemKeys.
            synchronized (itemKeys){
                isEmpty=itemKeys.isEmpty();
            }
            if (isEmpty) {
                // Uses the deviceManager and device saved by an earlier loadItems call, so that
                // call must already have happened with a device.
                NavDrawer.loadItems(context,deviceManager,device);                
            }
            String key=NavDrawer.getCurrentKey(context);
            synchronized (itemKeys){
                // The comparison ignores case, so "Home" matches "home", and the first matching
                // row wins.
                for (int i = 0; i < itemKeys.size(); ++i) {
                    try {
                        if (itemKeys.get(i).equalsIgnoreCase(key)) {
                            id = i;
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return id;
        }

        /**
         * The context is ignored; the key is one static value shared by every caller.
         */
        public static String getCurrentKey(Context context) {
            return currentKey;
        }
                
        /**
         * Clears all four lists and refills them from one array set, keeping their indexes
         * aligned. It also stores deviceManager and device for later reloads. device must be
         * non-null, because its name is read before any branch is chosen.
         */
        public static void loadItems(Context context,SbxDeviceManager deviceManager,SbxDevice device) {
            SbxDrawerManager.deviceManager=deviceManager;
            SbxDrawerManager.device=device;
            // Locks itemTitleIds and then itemKeys. Code that needs both should take them in this
            // order so that no lock cycle forms.
            synchronized (itemTitleIds) {
                synchronized (itemKeys) {
                    itemTitleIds.clear();
                    itemMenuIds.clear();
                    itemKeys.clear();
                    itemIconIds.clear();
                    Log.debug("SBConnect.SbxDrawerManager","[loadItems] mDevice.name "+device.name);
                    // The name checks run top to bottom and the first match picks the set, so a
                    // name that passes two checks gets the earlier branch's layout.
                    if (DeviceUtils.isSonicCarrier(device.name)) { 
                        // Each row's adds sit in their own try, so an index missing from one array
                        // would end that row partway while the loop goes on. The arrays here all
                        // have equal length, so no index throws.
                        for(int i=0;i<NavDrawer.MUSICFOLDER_KEYS.length;i++){
                            try{
                                itemTitleIds.add(NavDrawer.MUSICFOLDER_TITLE_IDS[i]);
                                itemMenuIds.add(NavDrawer.MUSICFOLDER_MENU_IDS[i]);
                                itemKeys.add(NavDrawer.MUSICFOLDER_KEYS[i]);
                                itemIconIds.add(NavDrawer.MUSICFOLDER_ICON_IDS[i]);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    } else if (DeviceUtils.isIroarGo(device.name)) { 
                        for(int i=0;i<NavDrawer.USB_KEYS.length;i++){
                            try{
                                itemTitleIds.add(NavDrawer.USB_TITLE_IDS[i]);
                                itemMenuIds.add(NavDrawer.USB_MENU_IDS[i]);
                                itemKeys.add(NavDrawer.USB_KEYS[i]);
                                itemIconIds.add(NavDrawer.USB_ICON_IDS[i]);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }                            
                        }
                        
                    } else if (DeviceUtils.isMuvo2(device.name) || DeviceUtils.isIroar(device.name)) { 
                        for(int i=0;i<NavDrawer.SDCARD_KEYS.length;i++){
                            try{
                                itemTitleIds.add(NavDrawer.SDCARD_TITLE_IDS[i]);
                                itemMenuIds.add(NavDrawer.SDCARD_MENU_IDS[i]);
                                itemKeys.add(NavDrawer.SDCARD_KEYS[i]);
                                itemIconIds.add(NavDrawer.SDCARD_ICON_IDS[i]);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                        
                    } else if (DeviceUtils.isChrono(device.name)) { 
                        for(int i=0;i<NavDrawer.RADIO_KEYS.length;i++){
                            try{
                                // When every row is kept, the lists hold all eleven RADIO rows in
                                // array order.
                                if (includeAllItems) {
                                    itemTitleIds.add(NavDrawer.RADIO_TITLE_IDS[i]);
                                    itemMenuIds.add(NavDrawer.RADIO_MENU_IDS[i]);
                                    itemKeys.add(NavDrawer.RADIO_KEYS[i]);
                                    itemIconIds.add(NavDrawer.RADIO_ICON_IDS[i]);
                                } else {
                                    // Indexes 7 and 8 are the tools header and the alarm row.
                                    // Skipping them moves the later rows up by two, so
                                    // "title_NULL" lands at index 7 and "about" at index 8 of the
                                    // lists.
                                    if ((i==7) ||  						// tools
                                        (i==8)){							// alarm
                                        continue;
                                    }
                                    itemTitleIds.add(NavDrawer.RADIO_TITLE_IDS[i]);
                                    itemMenuIds.add(NavDrawer.RADIO_MENU_IDS[i]);
                                    itemKeys.add(NavDrawer.RADIO_KEYS[i]);
                                    itemIconIds.add(NavDrawer.RADIO_ICON_IDS[i]);                                    
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }                            
                        }                        
                    } else if (DeviceUtils.isBlasterXDevice(device.name)) {
                        for(int i=0;i<NavDrawer.BLASTERX_KEYS.length;i++){
                            try{
                                itemTitleIds.add(NavDrawer.BLASTERX_TITLE_IDS[i]);
                                itemMenuIds.add(NavDrawer.BLASTERX_MENU_IDS[i]);
                                itemKeys.add(NavDrawer.BLASTERX_KEYS[i]);
                                itemIconIds.add(NavDrawer.BLASTERX_ICON_IDS[i]);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    } else if (DeviceUtils.isEbtM1OrOutlier(device.name)) {
                        for(int i=0;i<NavDrawer.STORAGE_KEYS.length;i++){
                            try{
                                itemTitleIds.add(NavDrawer.STORAGE_TITLE_IDS[i]);
                                itemMenuIds.add(NavDrawer.STORAGE_MENU_IDS[i]);
                                itemKeys.add(NavDrawer.STORAGE_KEYS[i]);
                                itemIconIds.add(NavDrawer.STORAGE_ICON_IDS[i]);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }							
                        }
                    }else{
                        // No name check matched, so the same layout as the BLASTERX branch is
                        // loaded.
                        for(int i=0;i<NavDrawer.BLASTERX_KEYS.length;i++){
                            try {
                                itemTitleIds.add(NavDrawer.BLASTERX_TITLE_IDS[i]);
                                itemMenuIds.add(NavDrawer.BLASTERX_MENU_IDS[i]);
                                itemKeys.add(NavDrawer.BLASTERX_KEYS[i]);
                                itemIconIds.add(NavDrawer.BLASTERX_ICON_IDS[i]);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } 
                    }
                }
            }
        } 
        
        /**
         * The context is ignored. Any string is accepted, and a key that matches no row makes
         * indexOfCurrentKey return its default.
         */
        public static void setCurrentKey(Context context,String key) {
            currentKey = key;
        }

        /**
         * True for header rows, whose keys begin with "title_", including "title_NULL". A
         * non-header row returns false, and so does an index outside the list, because the
         * exception it throws is caught here.
         */
        public static boolean isTitleItem(int index){
            try{
                synchronized (itemKeys){
                    if (itemKeys.get(index).startsWith("title_"))
                        return true;
                }
            }catch(Exception ex){
                ex.printStackTrace();;
            }
            return false;
        }
        
        /**
         * Finds the menu id in itemMenuIds and returns the key at the same index. With the SDCARD
         * set loaded, R.id.navdrawer_connection is found at index 5 and gives "connection". Id 0
         * matches the first header row, "title_music". An id that is not present falls back to
         * index 0, which is "home" in every set.
         */
        public static String getKeyForMenuId(Context context,int id){
            // Empty lists are rebuilt from the device saved by the last loadItems, before any lock
            // is taken here.
            if (itemTitleIds.isEmpty()
                    || itemKeys.isEmpty()) {
                loadItems(context,deviceManager,device);
            }
            synchronized (itemMenuIds) {
                for (int i = 0; i < itemMenuIds.size(); ++i) {
                    try {
                        // The list element is unboxed for ==, so values are compared, not Integer
                        // references.
                        if (itemMenuIds.get(i)==id)
                            return itemKeys.get(i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // If the lists are still empty at this point, get(0) throws IndexOutOfBoundsException.
            return itemKeys.get(0);
        }       
    }  
}
