package grant

/** The answer to one permission request: granted when every permission asked was granted. */
class PermissionResult(val granted: Boolean)
