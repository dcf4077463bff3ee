package app.menu.privilege

/**
 * Data source of the home page menu; the menu itself comes from [PrivilegeMenuLoader].
 */
class PrivilegeRepository
