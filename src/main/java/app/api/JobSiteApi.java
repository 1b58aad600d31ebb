/*
 * Sets up an ApiService for JobSite models at the given path, whose bodies are read and written as
 * JSON lists by ListConverter.
 */
package app.api;

import app.network.ApiClient;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.impl.JobSite;

public final class JobSiteApi extends ApiService<JobSite> {
    
    public JobSiteApi(String apiPath, ApiClient okHttpHelper, Gson gson) {
        super(okHttpHelper, apiPath, new ListConverter<>(JobSite.class, gson));
    }
}
