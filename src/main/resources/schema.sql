-- Security module schema (H2), run when the application starts.

-- customers (account.object.Customer and account1.object.Customer)
CREATE TABLE IF NOT EXISTS customer (
	id                 VARCHAR(64)  NOT NULL PRIMARY KEY,
	name               VARCHAR(100) NOT NULL,
	password           VARCHAR(128),
	email              VARCHAR(100),
	mobile             VARCHAR(20),
	sec_email          VARCHAR(100),
	sec_mobile         VARCHAR(20),
	head_photo         VARCHAR(200),
	parent_id          VARCHAR(64),
	create_time        TIMESTAMP,
	sec_ques_enable    BOOLEAN      DEFAULT FALSE NOT NULL,
	sec_control_enable BOOLEAN      DEFAULT FALSE NOT NULL,
	sec_ca_enable      BOOLEAN      DEFAULT FALSE NOT NULL,
	enable             BOOLEAN      DEFAULT TRUE NOT NULL,
	state              VARCHAR(10),
	title              VARCHAR(100)
);

-- cancelled customers: the customer's columns and the time of cancelling
CREATE TABLE IF NOT EXISTS customer_cancel AS SELECT * FROM customer WHERE FALSE;
ALTER TABLE customer_cancel ADD COLUMN IF NOT EXISTS cancel_time TIMESTAMP;

-- pending registrations and e-mail changes (account.object.CustomerReg, account1.object.CustomerReg)
CREATE TABLE IF NOT EXISTS customer_reg (
	id                           VARCHAR(64)  NOT NULL PRIMARY KEY,
	name                         VARCHAR(100),
	email                        VARCHAR(100),
	mobile                       VARCHAR(20),
	type                         VARCHAR(10),
	sec_key                      VARCHAR(128),
	reg_time                     TIMESTAMP,
	inval_time                   TIMESTAMP,
	state                        VARCHAR(10),
	parentid                     VARCHAR(64),
	sub_title                    VARCHAR(100),
	sub_account_type             VARCHAR(10),
	role_id                      VARCHAR(64),
	email_validate_code          VARCHAR(128),
	validate_code_generate_time  TIMESTAMP
);

-- password resets (account.object.CustomerReset)
CREATE TABLE IF NOT EXISTS customer_reset (
	id           VARCHAR(64) NOT NULL PRIMARY KEY,
	check_code   VARCHAR(128),
	type         DECIMAL(2),
	state        VARCHAR(10),
	create_time  TIMESTAMP,
	expiry_time  TIMESTAMP
);

-- codes sent for a scene (account1.object.CustomerVerifyInfo)
CREATE TABLE IF NOT EXISTS customer_verify_info (
	id                         VARCHAR(64)  NOT NULL PRIMARY KEY,
	account_name               VARCHAR(100),
	scene_type                 VARCHAR(50),
	verify_mobile              VARCHAR(20),
	mobile_validate_code       VARCHAR(128),
	verify_email               VARCHAR(100),
	email_validate_code        VARCHAR(128),
	verify_state               VARCHAR(10),
	mobile_validate_code_time  TIMESTAMP,
	email_validate_code_time   TIMESTAMP,
	parent_id                  VARCHAR(64),
	customer_choose_way        VARCHAR(50),
	question_state             VARCHAR(10)
);

-- security questions
CREATE TABLE IF NOT EXISTS security_ques (
	id        VARCHAR(64)  NOT NULL PRIMARY KEY,
	question  VARCHAR(200) NOT NULL
);

-- a customer's answers to security questions
CREATE TABLE IF NOT EXISTS customer_security_ques (
	cust_id    VARCHAR(64)  NOT NULL,
	ques_id    VARCHAR(64)  NOT NULL,
	ques_an_sw VARCHAR(128) NOT NULL,
	PRIMARY KEY (cust_id, ques_id)
);

MERGE INTO security_ques (id, question) KEY (id) VALUES
	('1', '您母亲的姓名是？'),
	('2', '您父亲的姓名是？'),
	('3', '您的出生地是？'),
	('4', '您小学班主任的名字是？'),
	('5', '您最喜欢的一本书是？');
