/*
 * Turns a country-ID result into the next step of config loading. Any usable source, including an
 * expired cache, starts the config request for that ID; invalid skips the request and reports
 * invalid to the config listeners.
 */
package com.bravimex.config;

/**
 * A bridge by which converts country ID result to network configuration loader
 */
class CountryToConfigBridge implements CountryIdLoader.CountryIdCallback{

    final NetworkConfigLoader owner ;
    CountryToConfigBridge(NetworkConfigLoader o){
        owner = o ;
    }

    @Override
    public void onCountryIdResult(String countryId, BaseConfigLoader.ResultSource resultSource) {
        switch (resultSource){
            case fromCache:
            case fromNetwork:
            case fromCacheTimeout:
                owner.requestFromNetwork(countryId) ;
                break;
            case invalid:
                owner.callbackListeners(null, BaseConfigLoader.ResultSource.invalid);
                break;
            default:
                break;
        }
    }
}
