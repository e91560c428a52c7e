/*
 * Void hooks for a no-argument step, a CompanyResponse result, and a code-and-message failure.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Company.CompanyResponse;

public interface ICompany {
    void onPrepareRequest();
    void onCompanyResponseSuccess(CompanyResponse company);
    void onCompanyResponseFail(int code, String message);
}
