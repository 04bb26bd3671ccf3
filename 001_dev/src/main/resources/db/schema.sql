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

-- The example application's entity (dev.miretec.project.domain.Book)
CREATE TABLE IF NOT EXISTS t_book (
    id          VARCHAR(64) NOT NULL PRIMARY KEY,
    code        VARCHAR(255),
    name        VARCHAR(255),
    create_time DATETIME(6),
    modify_time DATETIME(6),
    creator     VARCHAR(255),
    creator_id  VARCHAR(64),
    modifier    VARCHAR(255),
    modifier_id VARCHAR(64),
    author      VARCHAR(255),
    category    VARCHAR(255),
    price       DECIMAL(19, 2),
    pages       INT,
    `delete`    BOOLEAN NOT NULL DEFAULT FALSE
);
