-- The test cases of the database-driven XAdES regression tests (DBTestLoader).
-- Paths resolve against the working folder; enum columns hold constant names.
CREATE TABLE IF NOT EXISTS svatest (
  id INT PRIMARY KEY,
  name VARCHAR(255),
  signature_file VARCHAR(1024),
  signer_cert VARCHAR(1024) NULL,
  policy_config VARCHAR(1024),
  library_config VARCHAR(1024),
  archive_sig BOOLEAN,
  signing_time_constraint BOOLEAN,
  validation_type VARCHAR(20),
  validation_date TIMESTAMP NULL,
  expected_status VARCHAR(20),
  expected_substatus VARCHAR(40) NULL
);
