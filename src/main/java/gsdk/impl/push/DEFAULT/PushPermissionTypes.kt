package gsdk.impl.push.DEFAULT

/** Where the permission prompt was shown from. */
enum class PopupShowScene { CUSTOM_NON_FIRST_RUN }

/** Which prompt button was clicked. */
enum class PopupClickType { CONFIRM, CANCEL }

/** What led to the system permission request. */
enum class PermissionRequestSource { POPUP_CONFIRM }
