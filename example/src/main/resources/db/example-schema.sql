-- Schema of the example's own entity (dev.miretec.project.domain.Book) on the relational profile,
-- applied after the framework's db/schema.sql.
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
