package my.tourism.services.update_config

/**
 * ConfigLoader's name for the downloader of the newer config archive.
 */
typealias OfflineConfigDownloader = UpdateManager
