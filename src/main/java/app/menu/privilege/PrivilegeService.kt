package app.menu.privilege

/**
 * Data source of the settings screens; their requests go through ApiServiceHolder.
 */
class PrivilegeService
