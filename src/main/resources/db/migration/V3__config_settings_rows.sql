-- Rows the program expects to find: the settings-change counter that the Settings badge compares.
INSERT INTO config_settings (name, value) VALUES ('changesettings.counter', '0');
