/*
 * Maps device-type strings to drawable resource ids and classifies those types by category. The
 * two switch methods take the same type strings and return icons from two different drawable sets.
 * getDevDeviceImagesList builds a catalog that pairs each listed type with its developer-set icon
 * and a category. isIotDevice and isTVandEntDevice rebuild that catalog on every call and scan it
 * for the type and category. No fields or shared state exist, so the methods can be called in any
 * order.
 */
package com.vallafen.gryphon.utils.devicelists;

import com.vallafen.gryphon.R;
import com.vallafen.gryphon.datamodels.users.DeviceImagesBean;
import com.vallafen.gryphon.utils.Utilities;

import java.util.ArrayList;

/**
 * Has only static methods and no fields, so each result depends on nothing but the argument
 * passed.
 */
public class DeviceUtils {

    /**
     * Returns the list-style icon for a device type by exact, case-sensitive string match. For
     * example, "Phone" gives R.drawable.android, while "phone" matches no case and falls through
     * to the default. A null argument throws NullPointerException, because a switch on a String
     * dereferences it before comparing.
     */
    public static int getDeviceImage(String devicename) {

        // Each key here also appears in getDeveloperDeviceImage with the same spelling and case. A
        // key renamed in one switch but not the other makes the two icon sets disagree for that
        // type.
        switch (devicename) {

            //- 1 Computers
            case "Computer":
                return R.drawable.laptop;
            //- 2 Consoles
            case "Console":
                return R.drawable.xbox;
            //- 3 Phones
            case "Phone":
                return R.drawable.android;
            //- 4 Tablets
            case "Tablet":
                return R.drawable.tablet;
            //- 5 Printers
            case "Printer":
                return R.drawable.printer;
            //- 6 TVs
            case "TV":
                return R.drawable.tvlist;
            //- 7 Thermostat
            case "Thermostat":
                return R.drawable.thermo_static_onicon;
            //- 8 Webcam
            case "Webcam":
                return R.drawable.webcam;
            //- 9 Doorbells
            case "Doorbell":
                return R.drawable.door_bell;
            //- 10 Door locks
            case "Doorlock":
                return R.drawable.door_lock;
            //- 11 Voice assistants
            case "Assistant":
                return R.drawable.voice_assistant;
            //- 12 Lights
            case "Light":
                return R.drawable.light;
            //- 13 Home Security
            case "Security":
                return R.drawable.home_security;
            //- 14 Solar Monitoring
            case "Solar":
                return R.drawable.solar_monitoring;
            //- 15 Sprinkler Controller
            case "Sprinkler":
                return R.drawable.sprinkler_controller;
            //- 16 Smart Hub
            case "Smart Hub":
                return R.drawable.smart_hub;
            //- 17 Drives
            case "Drive":
                return R.drawable.drive;
            //-  18 Others in iot
            case "Others":
                // "Others" returns the same generic drawable as the default branch, so removing
                // this case would not change its result.
                return R.drawable.device_multiple;
            //-  19 Unknown
            case "unknown":
                // This case matches only the lowercase spelling. "Unknown" with a capital reaches
                // the default instead, which yields the same drawable anyway.
                return R.drawable.device_multiple;
            //- 20 Camera
            case "Camera":
                return R.drawable.camera;
            //- 21 E-Reader
            case "E-reader":
                return R.drawable.ereader;
            //- 22 Media Player
            case "Media player":
                return R.drawable.mediaplayer;
            //- 23 NAS
            case "NAS":
                return R.drawable.nas;
            //- 24 Wearable
            case "Wearable":
                return R.drawable.wearable;
            //- 25 Watch
            case "Watch":
                return R.drawable.watch;
            //- 26 Refrigerator
            case "Refrigerator":
                return R.drawable.refrigerator;
            //- 27 Router
            case "Router":
                return R.drawable.routerdev;
            //- 28 Smart Switch
            case "Smart switch":
                return R.drawable.smart_switch;
            //- 29 Speaker
            case "Speaker":
                return R.drawable.speaker;
            //- 30 VoIP Phone
            case "VoIP Phone":
                return R.drawable.voipphone;
            //- 31 Air Purifier
            case "Air purifier":
                // Air purifier, Car, Garage, Chromecast and Vaccum cleaner return the same dev_
                // drawables as getDeveloperDeviceImage. Changing one of those resources therefore
                // alters both icon sets.
                return R.drawable.dev_airpurifier;
            //- 32 Streaming player
            case "Streaming player":
                // Streaming player uses apple_tv here but dev_apple_tv in the developer set, so
                // the two sets differ for this type.
                return R.drawable.apple_tv;
            //- 33 Car
            case "Car":
                return R.drawable.dev_car;
            //- 34 Garage
            case "Garage":
                return R.drawable.dev_garage;
            //- 35 Chromecast
            case "Chromecast":
                return R.drawable.dev_streaming_device;
            //- 36 Vaccum cleaner
            case "Vaccum cleaner":
                return R.drawable.dev_vaccum_cleaner;
            // Any type not named above, including an empty string or a wrong-case spelling, gets
            // the generic multi-device icon instead of failing.
            default:
                return R.drawable.device_multiple;

        }
    }



    /**
     * Takes the same keys and matching rules as getDeviceImage but returns the developer icon set.
     * For each type in getDevDeviceImagesList, the result equals the device_image stored for that
     * type there, so the two must be edited together to stay in step. A null argument still throws
     * NullPointerException.
     */
    public static int getDeveloperDeviceImage(String devicename) {

        switch (devicename) {

            //- 1 Computers
            case "Computer":
                return R.drawable.dev_computer;
            //- 2 Consoles
            case "Console":
                return R.drawable.dev_game;
            //- 3 Phones
            case "Phone":
                return R.drawable.dev_phone;
            //- 4 Tablets
            case "Tablet":
                return R.drawable.dev_tablet;
            //- 5 Printers
            case "Printer":
                return R.drawable.dev_printer;
            //- 6 TVs
            case "TV":
                return R.drawable.dev_tv;
            //- 7 Thermostat
            case "Thermostat":
                // Thermostat maps to dev_nest both here and in the catalog entry below, so both
                // places must change together.
                return R.drawable.dev_nest;
            //- 8 Webcam
            case "Webcam":
                return R.drawable.dev_webcam;
            //- 9 Doorbells
            case "Doorbell":
                return R.drawable.dev_door;
            //- 10 Door locks
            case "Doorlock":
                return R.drawable.dev_door_lock;
            //- 11 Voice assistants
            case "Assistant":
                return R.drawable.dev_voice;
            //- 12 Lights
            case "Light":
                return R.drawable.dev_light;
            //- 13 Home Security
            case "Security":
                return R.drawable.dev_home;
            //- 14 Solar Monitoring
            case "Solar":
                return R.drawable.dev_solar;
            //- 15 Sprinkler Controller
            case "Sprinkler":
                return R.drawable.dev_sprinkler;
            //- 16 Smart Hub
            case "Smart Hub":
                return R.drawable.dev_smart;
            //- 17 Drives
            case "Drive":
                return R.drawable.dev_drive;
            //-  18 Others in iot
            case "Others":
                // Same drawable as the catalog's "Others" entry and as the default branch.
                return R.drawable.device_multiple;
            //-  19 Unknown
            case "unknown":
                // "unknown" has a case here but no entry in getDevDeviceImagesList. It therefore
                // gets an icon, yet both isIotDevice and isTVandEntDevice return false for it.
                return R.drawable.device_multiple;

            //- 20 Camera
            case "Camera":
                return R.drawable.dev_camera;
            //- 21 E-Reader
            case "E-reader":
                return R.drawable.dev_ereader;
            //- 22 Media Player
            case "Media player":
                return R.drawable.dev_mediaplayer;
            //- 23 NAS
            case "NAS":
                return R.drawable.dev_nas;
            //- 24 Wearable
            case "Wearable":
                return R.drawable.dev_wearable;
            //- 25 Watch
            case "Watch":
                return R.drawable.dev_watch;
            //- 26 Refrigerator
            case "Refrigerator":
                return R.drawable.dev_refrigerator;
            //- 27 Router
            case "Router":
                return R.drawable.dev_router;
            //- 28 Smart Switch
            case "Smart switch":
                return R.drawable.dev_smartswitch;
            //- 29 Speaker
            case "Speaker":
                return R.drawable.dev_speaker;
            //- 30 VoIP Phone
            case "VoIP Phone":
                return R.drawable.dev_voipphone;
            //- 31 Air Purifier
            case "Air purifier":
                return R.drawable.dev_airpurifier;
            //- 32 Streaming player
            case "Streaming player":
                return R.drawable.dev_apple_tv;
            //- 33 Car
            case "Car":
                return R.drawable.dev_car;
            //- 34 Garage
            case "Garage":
                return R.drawable.dev_garage;
            //- 35 Chromecast
            case "Chromecast":
                return R.drawable.dev_streaming_device;
            //- 36 Vaccum cleaner
            case "Vaccum cleaner":
                return R.drawable.dev_vaccum_cleaner;

            // Unlisted types fall back to the same generic icon as in getDeviceImage, so both sets
            // agree on unknown input.
            default:
                return R.drawable.device_multiple;

        }
    }

    /**
     * Builds a new list of 35 beans, one per type, each holding the developer icon, the type
     * string and a category. Four types get "tv", 28 get "iot", and Computer, Phone and Tablet get
     * an empty string. A fresh list and fresh beans are created on each call, so a caller that
     * changes the result does not affect later calls.
     */
    public static ArrayList<DeviceImagesBean> getDevDeviceImagesList() {
        // Entries are appended in the order below, which is the order a caller sees when iterating
        // the returned list.
        ArrayList<DeviceImagesBean> devicesBeans = new ArrayList<>();
        //Computers
        DeviceImagesBean computerbean = new DeviceImagesBean();
        computerbean.device_image = R.drawable.dev_computer;
        // device_type must match the switch keys exactly, because the category checks compare it
        // to their argument with equals.
        computerbean.device_type = "Computer";
        //category is empty
        computerbean.device_category = "";
        // With an empty category, this type fails both isIotDevice and isTVandEntDevice.
        devicesBeans.add(computerbean);

        //Consoles
        DeviceImagesBean consolebean = new DeviceImagesBean();
        consolebean.device_image = R.drawable.dev_game;
        consolebean.device_type = "Console";
        //category is "tv" as it belongs to Entertainment
        consolebean.device_category = "tv";
        // Console is one of the four types for which isTVandEntDevice returns true.
        devicesBeans.add(consolebean);

        //Phones
        DeviceImagesBean phonebean = new DeviceImagesBean();
        phonebean.device_image = R.drawable.dev_phone;
        phonebean.device_type = "Phone";
        //category is empty
        phonebean.device_category = "";
        devicesBeans.add(phonebean);

        //Tablets
        DeviceImagesBean tabbean = new DeviceImagesBean();
        tabbean.device_image = R.drawable.dev_tablet;
        tabbean.device_type = "Tablet";
        //category is empty
        tabbean.device_category = "";
        devicesBeans.add(tabbean);

        //Printers
        DeviceImagesBean pribean = new DeviceImagesBean();
        pribean.device_image = R.drawable.dev_printer;
        pribean.device_type = "Printer";
        //category is "iot"
        pribean.device_category = "iot";
        // Printer is the first "iot" entry. From here on, every entry except Streaming player and
        // Chromecast is "iot".
        devicesBeans.add(pribean);

        //TVs
        DeviceImagesBean tvbean = new DeviceImagesBean();
        tvbean.device_image = R.drawable.dev_tv;
        tvbean.device_type = "TV";
        //category is "tv"
        tvbean.device_category = "tv";
        devicesBeans.add(tvbean);

        //Thermostat
        DeviceImagesBean thermobean = new DeviceImagesBean();
        // The image set here must equal what getDeveloperDeviceImage returns for "Thermostat" so
        // that both lookups agree.
        thermobean.device_image = R.drawable.dev_nest;
        thermobean.device_type = "Thermostat";
        //category is "iot"
        thermobean.device_category = "iot";
        devicesBeans.add(thermobean);

        //Webcam
        DeviceImagesBean webbean = new DeviceImagesBean();
        webbean.device_image = R.drawable.dev_webcam;
        webbean.device_type = "Webcam";
        //category is "iot"
        webbean.device_category = "iot";
        devicesBeans.add(webbean);

        //Doorbells
        DeviceImagesBean doorbellbean = new DeviceImagesBean();
        doorbellbean.device_image = R.drawable.dev_door;
        doorbellbean.device_type = "Doorbell";
        //category is "iot"
        doorbellbean.device_category = "iot";
        devicesBeans.add(doorbellbean);

        //Door locks
        DeviceImagesBean lockbean = new DeviceImagesBean();
        lockbean.device_image = R.drawable.dev_door_lock;
        lockbean.device_type = "Doorlock";
        //category is "iot"
        lockbean.device_category = "iot";
        devicesBeans.add(lockbean);

        //Voice assistants
        DeviceImagesBean assbean = new DeviceImagesBean();
        assbean.device_image = R.drawable.dev_voice;
        assbean.device_type = "Assistant";
        //category is "iot"
        assbean.device_category = "iot";
        devicesBeans.add(assbean);

        //Lights
        DeviceImagesBean lightbean = new DeviceImagesBean();
        lightbean.device_image = R.drawable.dev_light;
        lightbean.device_type = "Light";
        //category is "iot"
        lightbean.device_category = "iot";
        devicesBeans.add(lightbean);

        //Home Security
        DeviceImagesBean homebean = new DeviceImagesBean();
        homebean.device_image = R.drawable.dev_home;
        homebean.device_type = "Security";
        //category is "iot"
        homebean.device_category = "iot";
        devicesBeans.add(homebean);

        //Solar Monitoring
        DeviceImagesBean solarbean = new DeviceImagesBean();
        solarbean.device_image = R.drawable.dev_solar;
        solarbean.device_type = "Solar";
        //category is "iot"
        solarbean.device_category = "iot";
        devicesBeans.add(solarbean);

        //Sprinkler Controller
        DeviceImagesBean sprinklerbean = new DeviceImagesBean();
        sprinklerbean.device_image = R.drawable.dev_sprinkler;
        sprinklerbean.device_type = "Sprinkler";
        //category is "iot"
        sprinklerbean.device_category = "iot";
        devicesBeans.add(sprinklerbean);

        //Smart Hub
        DeviceImagesBean hubbean = new DeviceImagesBean();
        hubbean.device_image = R.drawable.dev_smart;
        hubbean.device_type = "Smart Hub";
        //category is "iot"
        hubbean.device_category = "iot";
        devicesBeans.add(hubbean);

        //Drives
        DeviceImagesBean drivebean = new DeviceImagesBean();
        drivebean.device_image = R.drawable.dev_drive;
        drivebean.device_type = "Drive";
        //category is "iot"
        drivebean.device_category = "iot";
        devicesBeans.add(drivebean);

        //Camera
        DeviceImagesBean camerabean = new DeviceImagesBean();
        camerabean.device_image = R.drawable.dev_camera;
        camerabean.device_type = "Camera";
        //category is "iot"
        camerabean.device_category = "iot";
        devicesBeans.add(camerabean);

        //E-Reader
        DeviceImagesBean ebook = new DeviceImagesBean();
        ebook.device_image = R.drawable.dev_ereader;
        ebook.device_type = "E-reader";
        //category is "iot"
        ebook.device_category = "iot";
        devicesBeans.add(ebook);

        //Media Player
        DeviceImagesBean mediaplayer = new DeviceImagesBean();
        mediaplayer.device_image = R.drawable.dev_mediaplayer;
        mediaplayer.device_type = "Media player";
        //category is "iot"
        mediaplayer.device_category = "iot";
        devicesBeans.add(mediaplayer);

        //NAS
        DeviceImagesBean nas = new DeviceImagesBean();
        nas.device_image = R.drawable.dev_nas;
        nas.device_type = "NAS";
        //category is "iot"
        nas.device_category = "iot";
        devicesBeans.add(nas);

        //Wearable
        DeviceImagesBean wearable = new DeviceImagesBean();
        wearable.device_image = R.drawable.dev_wearable;
        wearable.device_type = "Wearable";
        //category is "iot"
        wearable.device_category = "iot";
        devicesBeans.add(wearable);

        //Watch
        DeviceImagesBean watch = new DeviceImagesBean();
        watch.device_image = R.drawable.dev_watch;
        watch.device_type = "Watch";
        //category is "iot"
        watch.device_category = "iot";
        devicesBeans.add(watch);

        //Refrigerator
        DeviceImagesBean refrigerator = new DeviceImagesBean();
        refrigerator.device_image = R.drawable.dev_refrigerator;
        refrigerator.device_type = "Refrigerator";
        //category is "iot"
        refrigerator.device_category = "iot";
        devicesBeans.add(refrigerator);

        //Router
        DeviceImagesBean router = new DeviceImagesBean();
        router.device_image = R.drawable.dev_router;
        router.device_type = "Router";
        //category is "iot"
        router.device_category = "iot";
        devicesBeans.add(router);

        //Smart Switch
        DeviceImagesBean sswitch = new DeviceImagesBean();
        sswitch.device_image = R.drawable.dev_smartswitch;
        sswitch.device_type = "Smart switch";
        //category is "iot"
        sswitch.device_category = "iot";
        devicesBeans.add(sswitch);

        //Speaker
        DeviceImagesBean speaker = new DeviceImagesBean();
        speaker.device_image = R.drawable.dev_speaker;
        speaker.device_type = "Speaker";
        //category is "iot"
        speaker.device_category = "iot";
        devicesBeans.add(speaker);

        //VoIP Phone
        DeviceImagesBean voippho = new DeviceImagesBean();
        voippho.device_image = R.drawable.dev_voipphone;
        voippho.device_type = "VoIP Phone";
        //category is "iot"
        voippho.device_category = "iot";
        devicesBeans.add(voippho);


        //Air Purifier
        DeviceImagesBean purifier = new DeviceImagesBean();
        purifier.device_image = R.drawable.dev_airpurifier;
        purifier.device_type = "Air purifier";
        //category is "iot"
        purifier.device_category = "iot";
        devicesBeans.add(purifier);

        //Streaming player
        DeviceImagesBean smarttv = new DeviceImagesBean();
        smarttv.device_image = R.drawable.dev_apple_tv;
        smarttv.device_type = "Streaming player";
        //category is "tv"
        smarttv.device_category = "tv";
        // Streaming player is classed "tv", so isTVandEntDevice("Streaming player") returns true
        // and isIotDevice returns false.
        devicesBeans.add(smarttv);

        //Car
        DeviceImagesBean car = new DeviceImagesBean();
        car.device_image = R.drawable.dev_car;
        car.device_type = "Car";
        //category is "iot"
        car.device_category = "iot";
        devicesBeans.add(car);

        //Garage
        DeviceImagesBean garage = new DeviceImagesBean();
        garage.device_image = R.drawable.dev_garage;
        garage.device_type = "Garage";
        //category is "iot"
        garage.device_category = "iot";
        devicesBeans.add(garage);

        //Chromecast
        DeviceImagesBean chromecast = new DeviceImagesBean();
        chromecast.device_image = R.drawable.dev_streaming_device;
        chromecast.device_type = "Chromecast";
        //category is "tv"
        chromecast.device_category = "tv";
        // Chromecast is the last "tv" entry, which makes four in total with Console, TV and
        // Streaming player.
        devicesBeans.add(chromecast);

        //Vaccum Cleaner
        DeviceImagesBean vac = new DeviceImagesBean();
        vac.device_image = R.drawable.dev_vaccum_cleaner;
        vac.device_type = "Vaccum cleaner";
        //category is "iot"
        vac.device_category = "iot";
        // The type string stays spelled "Vaccum cleaner", matching both switches, so callers must
        // pass that exact spelling to get a match.
        devicesBeans.add(vac);

        //Others
        DeviceImagesBean others = new DeviceImagesBean();
        // "Others" gets the generic icon and the "iot" category, so isIotDevice("Others") returns
        // true.
        others.device_image = R.drawable.device_multiple;
        others.device_type = "Others";
        //category is "iot"
        others.device_category = "iot";
        devicesBeans.add(others);


        // The list has no "unknown" entry, although both switches handle that string.
        return devicesBeans;
    }

    /**
     * Returns true only when some catalog entry has exactly this device_type and the category
     * "iot". For example, "Printer" gives true, while "Console" (category tv), "Computer" (empty
     * category) and "printer" (wrong case) give false. A null argument returns false, since equals
     * is called on the stored type rather than on the argument.
     */
    public static boolean isIotDevice(String device_type) {
        boolean flag = false;
        // The catalog is rebuilt on each call and is the only source for which types count as iot.
        // Adding a type to the switches alone therefore does not change this result.
        ArrayList<DeviceImagesBean> data = getDevDeviceImagesList();
        // The loop has no break and only ever sets the flag to true, so all 35 entries are visited
        // on each call. Because no type appears twice, at most one entry can match.
        for (DeviceImagesBean item : data) {
            if (item.device_type.equals(device_type) && item.device_category.equals("iot")) {
                flag = true;
            }
        }
        // The result is passed to Utilities.logE on every call before it is returned.
        Utilities.logE("flag: " + flag);
        return flag;
    }

    /**
     * Mirrors isIotDevice with the category "tv", returning true only for Console, TV, Streaming
     * player and Chromecast. Each entry holds one category, so at most one of the two checks
     * returns true for any input. Computer, Phone, Tablet, "unknown" and unlisted types fail both.
     */
    public static boolean isTVandEntDevice(String device_type) {
        boolean flag = false;
        ArrayList<DeviceImagesBean> data = getDevDeviceImagesList();
        for (DeviceImagesBean item : data) {
            // Matching is exact and case-sensitive on both fields, so "tv" must stay lowercase
            // here and in the catalog for any type to pass.
            if (item.device_type.equals(device_type) && item.device_category.equals("tv")) {
                flag = true;
            }
        }
        // Logged on every call, as in isIotDevice.
        Utilities.logE("flag: " + flag);
        return flag;
    }
}
