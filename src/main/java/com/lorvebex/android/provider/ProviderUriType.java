/*
 * Lists the content URI routes the provider serves, and pairs each one with a match code, a path,
 * a MIME type and the table behind it.
 */
package com.lorvebex.android.provider;

public enum ProviderUriType {
  /**
   * Codes are grouped by hundreds, one block per table: 200s for wrappers, 300s for files, 400 for
   * settings, 500 for the user and 600s for API submissions.
   */
  SUBMISSION_WRAPPERS(200, "submission_wrappers", "submission_wrapper", false,
      "submission_wrappers"),
  SUBMISSION_WRAPPERS_ID(201, "submission_wrappers/*", "submission_wrapper", true,
      "submission_wrappers"),
  FILES(300, "files", "submission_wrapper", false, "files"),
  FILES_FAILED_WITH_WRAPPERS_SUCCEEDED(301, "files/failed_with_wrappers_succeeded", "submission_wrapper", false,
      "files"),
  FILES_JOINED_WITH_WRAPPERS(302, "files/joined_with_wrappers", "submission_wrapper", false,
      "files"),
  FILES_ID(303, "files/*", "submission_wrapper", true, "files"),
  MP_SETTINGS(400, "mp_settings", "mp_setting", false, "mp_settings"),
  FD_USER(500, "lorvebex_user", "lorvebex_user", true, "lorvebex_user"),
  API_SUBMISSIONS(600, "api_submissions", "lorvebex_user", false, "api_submissions"),
  API_SUBMISSIONS_ID(602, "api_submissions/#", "lorvebex_user", true, "api_submissions"),
  /**
   * This route has a null table because its path joins api_submissions with submission_wrappers
   * rather than naming a single table.
   */
  API_SUBMISSIONS_UNION_SUBMISSION_WRAPPERS(603,
      "api_submissions/union_submission_wrappers", "lorvebex_user", false, null);

  public int code;
  public String path;
  public String contentType;
  public String table;

  ProviderUriType(int code, String path, String contentTypeId, boolean contentTypeItem, String table) {
    this.code = code;
    this.path = path;
    // A true contentTypeItem picks buildItemType, which is the case for the *, # and user routes;
    // every other route gets buildDirType.
    this.contentType = contentTypeItem ? ProviderContract.buildItemType(contentTypeId) : ProviderContract.buildDirType(contentTypeId);
    this.table = table;
  }
}
