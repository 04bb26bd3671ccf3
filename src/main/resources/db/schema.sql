-- Schema of the relational store (MariaDB / MySQL), applied at start-up on the relational profile.
-- Columns follow the entities' @Column names and Spring's default naming; list properties are
-- stored as JSON text, queried with JSON_CONTAINS. Every row has the soft-delete flag that every
-- framework query filters on.

CREATE TABLE IF NOT EXISTS t_department (
    id          VARCHAR(64) NOT NULL PRIMARY KEY,
    code        VARCHAR(255),
    name        VARCHAR(255),
    create_time DATETIME(6),
    modify_time DATETIME(6),
    creator     VARCHAR(255),
    creator_id  VARCHAR(64),
    modifier    VARCHAR(255),
    modifier_id VARCHAR(64),
    parent_id   VARCHAR(64),
    parent_ids  JSON,
    depth       INT,
    full_name   VARCHAR(255),
    `primary`   BOOLEAN,
    manager     VARCHAR(255),
    phone       VARCHAR(64),
    address     VARCHAR(512),
    leaf        BOOLEAN,
    pos         INT,
    `delete`    BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS t_user (
    id          VARCHAR(64) NOT NULL PRIMARY KEY,
    code        VARCHAR(255),
    name        VARCHAR(255),
    type        VARCHAR(32),
    status      VARCHAR(32),
    phone       VARCHAR(64),
    username    VARCHAR(255),
    password    VARCHAR(255),
    enable      BOOLEAN,
    app         BOOLEAN,
    valid_date  DATETIME(6),
    open_id     VARCHAR(255),
    authority   VARCHAR(64),
    error_count INT,
    last_time   DATETIME(6),
    `delete`    BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS t_role (
    id          VARCHAR(64) NOT NULL PRIMARY KEY,
    code        VARCHAR(255),
    name        VARCHAR(255),
    create_time DATETIME(6),
    modify_time DATETIME(6),
    creator     VARCHAR(255),
    creator_id  VARCHAR(64),
    modifier    VARCHAR(255),
    modifier_id VARCHAR(64),
    admin       BOOLEAN,
    `system`    BOOLEAN,
    `delete`    BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS t_permission (
    id          VARCHAR(64) NOT NULL PRIMARY KEY,
    code        VARCHAR(255),
    name        VARCHAR(255),
    create_time DATETIME(6),
    modify_time DATETIME(6),
    creator     VARCHAR(255),
    creator_id  VARCHAR(64),
    modifier    VARCHAR(255),
    modifier_id VARCHAR(64),
    parent_id   VARCHAR(64),
    parent_ids  JSON,
    depth       INT,
    admin       BOOLEAN,
    type        VARCHAR(64),
    `delete`    BOOLEAN NOT NULL DEFAULT FALSE
);

-- Join tables of User's @Association fields (roles, departments)
CREATE TABLE IF NOT EXISTS t_user_role (
    user_id     VARCHAR(64) NOT NULL,
    role_id     VARCHAR(64) NOT NULL,
    PRIMARY KEY (user_id, role_id)
);

CREATE TABLE IF NOT EXISTS t_user_department (
    user_id       VARCHAR(64) NOT NULL,
    department_id VARCHAR(64) NOT NULL,
    PRIMARY KEY (user_id, department_id)
);

CREATE TABLE IF NOT EXISTS t_log (
    id          VARCHAR(64) NOT NULL PRIMARY KEY,
    code        VARCHAR(255),
    name        VARCHAR(255),
    type        VARCHAR(32),
    module      VARCHAR(255),
    business    VARCHAR(1024),
    signature   VARCHAR(1024),
    operator    VARCHAR(255),
    success     BOOLEAN,
    body        LONGTEXT,
    response    LONGTEXT,
    error       LONGTEXT,
    uri         VARCHAR(1024),
    period      BIGINT,
    start_time  DATETIME(6),
    end_time    DATETIME(6),
    `delete`    BOOLEAN NOT NULL DEFAULT FALSE
);
