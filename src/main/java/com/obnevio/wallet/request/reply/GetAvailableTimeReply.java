/*
 * Reply carrying an available-time value in data, plus two free-trial limits that stay at 60 and 3
 * unless the reply sets them.
 */
package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.Reply;

/**
 * 声音笔记可用时长reply
 */
public class GetAvailableTimeReply extends Reply {
  public int freeTrialMaxDuration = 60; // 单次免费时长
  public int freeTrialAvailableTimes = 3; // 免费识别次数
  public int data;
}
