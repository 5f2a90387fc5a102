-- Stand-in for the shared user database (xwaredatabase) of the sign-in service, with sample users,
-- and sample share permissions in the parts database: bob shares with alice and alice with bob;
-- carol shares with alice but keeps share_me off, so she is not listed as alice's friend. The tests log
-- in as tester, whom tester2 shares with, and clear both users' parts when they start.
CREATE DATABASE IF NOT EXISTS xwaredatabase;

CREATE TABLE IF NOT EXISTS xwaredatabase.users (
	user_id INT NOT NULL PRIMARY KEY,
	user_username VARCHAR(64) NOT NULL UNIQUE,
	user_first_name VARCHAR(64) NOT NULL,
	user_last_name VARCHAR(64) NOT NULL,
	user_email_address VARCHAR(128) NOT NULL,
	is_admin TINYINT NOT NULL DEFAULT 0,
	share_me TINYINT NOT NULL DEFAULT 1
);

INSERT IGNORE INTO xwaredatabase.users VALUES
	(1, 'alice', 'Alice', 'Hansen', 'alice@parts.example', 1, 1),
	(2, 'bob', 'Bob', 'Lind', 'bob@parts.example', 0, 1),
	(3, 'carol', 'Carol', 'Berg', 'carol@parts.example', 0, 0),
	(4, 'tester', 'Tess', 'Tester', 'tester@parts.example', 0, 1),
	(5, 'tester2', 'Finn', 'Friend', 'tester2@parts.example', 0, 1);

INSERT IGNORE INTO xpartsdatabase.share_permissions (user_id, share_id) VALUES (2, 1), (1, 2), (3, 1), (5, 4);
