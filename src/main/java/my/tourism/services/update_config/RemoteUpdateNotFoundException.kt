package my.tourism.services.update_config

/**
 * Raised when no host answers with an update descriptor.
 */
class RemoteUpdateNotFoundException : Exception()
