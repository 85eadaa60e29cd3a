-- Schema of gryphon.mp3, the SQLite file DatabaseConnection copies from assets on first start.
-- Build: sqlite3 gryphon.mp3 < gryphon.sql
-- The app's SQL uses only tbl_UserList, tbl_OfflineCache and tbl_DevicesList, which
-- SplashActivity's DbCreationTask creates (and extends with ALTER TABLE) itself at start,
-- so the file holds no table of the app's own.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');
