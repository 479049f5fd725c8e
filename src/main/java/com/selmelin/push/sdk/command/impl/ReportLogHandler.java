/*
 * Collects diagnostic data and reports it in one of two modes, chosen by whether
 * APushClient.httpOption is set. It pages through local logs, message logs, dictionary entries of
 * type msgType and events, 100 rows at a time, and turns each row into one comma-separated line.
 * In HTTP mode, the lines are written to a cache file named after the client id, which is uploaded
 * at the end. Otherwise, each page's lines are published as a reportLog request on subject/message
 * while connected. Section headers are written to the file in both modes, and the file is deleted
 * in the finally block.
 */
package com.selmelin.push.sdk.command.impl;

import org.eclipse.paho.client.mqttv3.MqttException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelin.push.sdk.api.APushDict;
import com.selmelin.push.sdk.common.APushClient;
import com.selmelin.push.sdk.common.RemoteLogger;
import com.selmelin.push.sdk.command.CommandHandler;
import com.selmelin.push.sdk.util.http.HttpResponse;
import com.selmelin.push.sdk.model.APushEvent;
import com.selmelin.push.sdk.model.APushLogger;
import com.selmelin.push.sdk.model.MessageLogger;
import com.selmelin.push.sdk.model.request.ReportLoggerVO;
import com.selmelin.push.sdk.receiver.DictService;
import com.selmelin.push.sdk.receiver.EventManager;
import com.selmelin.push.sdk.receiver.LocalLogger;
import com.selmelin.push.sdk.receiver.LogUploader;
import com.selmelin.push.sdk.receiver.MessageManager;
import com.selmelin.push.sdk.receiver.UndoRequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 上报日志
 */
public class ReportLogHandler implements CommandHandler {
    /**
     * Publishes one page of lines. It does nothing in HTTP mode, where the lines are already in
     * the file, and nothing while disconnected. An empty list is still published when connected.
     */
    private void sendLogBatch(List<String> list) throws MqttException {
        if (APushClient.httpOption == null) {
            if (!APushClient.isConnected()) {
                return;
            }

            ReportLoggerVO vo = new ReportLoggerVO(APushClient.appKey, APushClient.clientId);
            vo.setInfo(list);

            JSONObject postMsg = UndoRequestQueue.buildRequest("reportLog", vo);
            APushClient.connection.publish("subject/message", postMsg);
        }
    }

    /**
     * Routes a single line. In HTTP mode it appends the line to the file as UTF-8 followed by
     * CRLF. Otherwise it adds the line to the page list only while connected, so lines built while
     * disconnected are dropped.
     */
    private void appendLogLine(FileOutputStream fos, List<String> list, StringBuilder line) throws IOException {
        if (APushClient.httpOption != null) {
            fos.write(line.toString().getBytes("UTF-8"));
            fos.write("\r\n".getBytes("UTF-8"));
        } else {
            if (!APushClient.isConnected()) {
                return;
            }
            list.add(line.toString());
        }
    }

    @Override
    public String handle(int id, String method, JSONObject jsonObject) throws Exception {
        // The file sits in the app cache directory, and any earlier file with the same name is
        // removed before a new stream is opened.
        final String fileName = APushClient.clientId + ".txt";
        FileOutputStream fos = null;
        File file = null;
        try {
            file = new File(APushClient.application.getCacheDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            // The same time value is passed for every page of both the local-log query and the
            // message-log query.
            long currentTime = System.currentTimeMillis();
            int pageNumber = 1;
            List<APushLogger> loggers = LocalLogger.getInstance().queryLogs(currentTime, pageNumber, 100);
            // Pages start at 1 and advance until a page comes back null or empty. For example, 250
            // logs give pages of 100, 100 and 50, and the empty fourth page ends the loop.
            while (loggers != null && loggers.size() > 0) {
                List<String> list = new ArrayList<String>();
                for (APushLogger logger : loggers) {
                    StringBuilder line = new StringBuilder();
                    line.append(logger.getContent());
                    appendLogLine(fos, list, line);
                }
                sendLogBatch(list);
                loggers = LocalLogger.getInstance().queryLogs(currentTime, ++pageNumber, 100);
            }

            // 写入表头
            fos.write("消息:pkid,broadcastFlag,messageId,readDetail,userid,messageType,ack,ackRead,extContent,messageTime\r\n".getBytes("UTF-8"));
            pageNumber = 1;
            List<MessageLogger> messageLoggers = MessageManager.getInstance().queryMessageLogs(currentTime, pageNumber, 100);
            // 消息日志最多取两页
            while (pageNumber <= 2 && messageLoggers != null && messageLoggers.size() > 0) {
                List<String> list = new ArrayList<String>();
                for (MessageLogger logger : messageLoggers) {
                    StringBuilder line = new StringBuilder();

                    // The columns follow the header order. StringBuilder appends null fields as
                    // the text "null", so a line never loses a column.
                    line.append(logger.getPkid()).append(",");
                    line.append(logger.getBroadcastFlag()).append(",");
                    line.append(logger.getMessageId()).append(",");
                    line.append(logger.getReadDetail()).append(",");
                    line.append(logger.getUserid()).append(",");
                    line.append(logger.getMessageType()).append(",");
                    line.append(logger.getAck()).append(",");
                    line.append(logger.getAckRead()).append(",");
                    line.append(logger.getExtContent()).append(",");
                    line.append(logger.getMessageTime());

                    appendLogLine(fos, list, line);
                }

                sendLogBatch(list);
                // A third page is still fetched after page 2, but the pageNumber <= 2 test ends
                // the loop before that page is used. This caps message rows at 200.
                messageLoggers = MessageManager.getInstance().queryMessageLogs(currentTime, ++pageNumber, 100);
            }

            // 写入表头
            fos.write("字典:dictid,dictExtend,dictValue\r\n".getBytes("UTF-8"));
            pageNumber = 1;
            // Only msgType dictionary entries are exported, and this loop has no page cap, like
            // the local-log and event loops.
            String[] types = {"msgType"};
            DictService dictService = DictService.getInstance();
            List<APushDict> dictList = dictService.getDictPage(pageNumber, 100, types);

            while (dictList != null && dictList.size() > 0) {
                List<String> list = new ArrayList<String>();
                for (APushDict dict : dictList) {
                    StringBuilder line = new StringBuilder();
                    line.append(dict.getId()).append(",");
                    line.append(dict.getDictExtend()).append(",");
                    line.append(dict.getValue());
                    appendLogLine(fos, list, line);
                }

                sendLogBatch(list);
                dictList = dictService.getDictPage(++pageNumber, 100, types);
            }

            // 写入表头
            fos.write("事件:status,propKey,propValue,propJson,eventType,eventName\r\n".getBytes("UTF-8"));

            pageNumber = 1;
            // One empty condition object is built once and reused for every event page.
            APushEvent condition = (new APushEvent.Builder()).build();
            List<APushEvent> events = EventManager.getInstance().queryEventsPage(pageNumber, 100, condition);

            while (events != null && events.size() > 0) {
                List<String> list = new ArrayList<String>();
                for (APushEvent event : events) {
                    StringBuilder line = new StringBuilder();
                    line.append(event.getStatus()).append(",");
                    line.append(event.getPropKey()).append(",");
                    line.append(event.getPropValue()).append(",");
                    line.append(event.getPropJson()).append(",");
                    line.append(event.getEventType()).append(",");
                    line.append(event.getEventName());
                    appendLogLine(fos, list, line);
                }
                sendLogBatch(list);
                events = EventManager.getInstance().queryEventsPage(++pageNumber, 100, condition);
            }

            // The stream is flushed and closed before the upload so that the file is complete. The
            // second close in the finally block is a no-op on FileOutputStream.
            fos.flush();
            fos.close();

            // Only HTTP mode uploads. In the other mode the file holds just the four section
            // headers and is discarded.
            if (APushClient.httpOption != null) {
                HttpResponse response = LogUploader.getInstance().uploadLog(fileName, file);
                if (response.getStatusCode() == 200) {
                    String result = response.getBody();
                    JSONObject respObject = JSONObject.parseObject(result);
                    // A parsed reply with any code other than 1 is logged together with the raw
                    // body. A body that parses to null is not logged.
                    if (respObject != null && respObject.getIntValue("code") != 1) {
                        RemoteLogger.log("日志文件上传失败：" + result);
                    }
                } else {
                    // A non-200 response is logged with the whole response object serialized to
                    // JSON.
                    RemoteLogger.log("日志文件上传失败：" + JSON.toJSONString(response));
                }
            }

        } finally {
            // This close matters when an earlier step threw before the normal close, because it
            // releases the stream.
            if (fos != null) {
                fos.close();
            }

            // The cache file is removed after every run, whether the upload succeeded, failed or
            // never happened.
            if (file != null) {
                file.delete();
            }
        }

        return "reportLog";
    }
}
