CREATE TABLE IF NOT EXISTS watched_folder_info (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  cache_path VARCHAR(4096),
  folder_id BIGINT,
  last_scan_time BIGINT,
  pending_cancel BOOLEAN,
  excluded_paths_internal VARBINARY
);
CREATE TABLE IF NOT EXISTS remote_file (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  physical_path VARCHAR(4096) UNIQUE,
  extended_attributes_internal VARBINARY
);
