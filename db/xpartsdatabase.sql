-- The parts database. MySQL.getParts reads its rows by column index, so the column order matters.
-- Safe to load again: tables and reference data are only created where missing.
CREATE DATABASE IF NOT EXISTS xpartsdatabase;
USE xpartsdatabase;

CREATE TABLE IF NOT EXISTS parts_list (
	parts_list_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	part_category_id INT NOT NULL,
	part_category_type_id INT NOT NULL,
	part_package VARCHAR(64),
	part_brand_id INT,
	part_store_id INT,
	part_number VARCHAR(64),
	user_id INT NOT NULL,
	part_list_notes TEXT,
	part_list_location VARCHAR(64),
	part_list_share TINYINT NOT NULL DEFAULT 1,
	part_list_quantity INT NOT NULL DEFAULT 0,
	wish_list TINYINT NOT NULL DEFAULT 0,
	in_stock TINYINT NOT NULL DEFAULT 1,
	part_termination VARCHAR(64),
	datasheet INT,
	part_value VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS part_category (
	part_category_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	part_category VARCHAR(64) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS part_category_type (
	part_category_type_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	part_category_id INT NOT NULL,
	part_category_type VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS part_brand (
	part_brand_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	part_brand VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS part_store (
	part_store_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	part_store VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS part_datasheets (
	part_datasheet_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	part_number VARCHAR(128) NOT NULL,
	part_datasheet VARCHAR(255) NOT NULL,
	part_description TEXT NOT NULL,
	user_id INT NOT NULL
);

CREATE TABLE IF NOT EXISTS wish_list_reference (
	ref_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	parts_list_id INT NOT NULL,
	parts_list_ref INT NOT NULL
);

CREATE TABLE IF NOT EXISTS part_value (
	part_category_id INT NOT NULL,
	part_value VARCHAR(64) NOT NULL,
	user_id INT NOT NULL,
	UNIQUE (part_category_id, part_value, user_id)
);

CREATE TABLE IF NOT EXISTS part_package (
	part_category_id INT NOT NULL,
	part_package VARCHAR(64) NOT NULL,
	user_id INT NOT NULL,
	UNIQUE (part_category_id, part_package, user_id)
);

CREATE TABLE IF NOT EXISTS part_termination (
	part_category_id INT NOT NULL,
	part_termination VARCHAR(64) NOT NULL,
	user_id INT NOT NULL,
	UNIQUE (part_category_id, part_termination, user_id)
);

CREATE TABLE IF NOT EXISTS share_permissions (
	user_id INT NOT NULL,
	share_id INT NOT NULL,
	PRIMARY KEY (user_id, share_id)
);

-- reference data: the part categories and their types
INSERT IGNORE INTO part_category (part_category_id, part_category) VALUES
	(1, 'Resistors'), (2, 'Capacitors'), (3, 'Diodes'), (4, 'Transistors'), (5, 'Integrated Circuits');

INSERT IGNORE INTO part_category_type (part_category_type_id, part_category_id, part_category_type) VALUES
	(1, 1, 'Carbon Film'), (2, 1, 'Metal Film'), (3, 1, 'Potentiometer'),
	(4, 2, 'Ceramic'), (5, 2, 'Electrolytic'), (6, 2, 'Tantalum'), (7, 2, 'Film'),
	(8, 3, 'Rectifier'), (9, 3, 'Zener'), (10, 3, 'LED'), (11, 3, 'Schottky'),
	(12, 4, 'NPN'), (13, 4, 'PNP'), (14, 4, 'MOSFET'),
	(15, 5, 'Microcontroller'), (16, 5, 'Op Amp'), (17, 5, 'Voltage Regulator'), (18, 5, 'Logic');
