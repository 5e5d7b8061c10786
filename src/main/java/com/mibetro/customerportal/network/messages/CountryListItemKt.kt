/*
 * Converts a country list entry into a Country with the same id, code and name.
 */
@file:JvmName("CountryListItemKt")

package com.mibetro.customerportal.network.messages

import com.mibetro.customerportal.network.Country

fun CountryListItem.toCountry() =
    Country(this.serverId, this.code, this.displayableName)
