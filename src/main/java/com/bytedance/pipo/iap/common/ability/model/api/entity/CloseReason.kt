package com.bytedance.pipo.iap.common.ability.model.api.entity

/** Why a trade is closed: the failure's message and detail code. */
class CloseReason(val reason: String?, val detailCode: String?)
