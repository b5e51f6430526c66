/*
 * Acquires and releases record-level edit locks for forms and background code, and turns lock
 * failures into user-facing messages appended to a caller-supplied StringBuilder. Calls that take
 * a view go through the view's IFormMutexService. Calls without a view open a DataMutex keyed by
 * the network-control group of the entity and operation, and close it before returning. A shared
 * distributed cache links each locked object to the page that registered it, so release can drop
 * that link and stale-lock cleanup can close the page or end the holding session. The class also
 * checks intent locks kept in the page cache, and checks whether form controls carry the lock bit
 * required for submit or audit.
 */
package kd.bos.form.operate;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.FormService;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mutex.DataMutex;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.pushservice.WebSocketIdReader;
import kd.bos.service.ServiceFactory;

public class MutexHelper {
   private static final Log log = LogFactory.getLog(MutexHelper.class);
   public static final String ENTITY_KEY = "MUTEX_ENTITY_KEY";
   public static final String OPERATION_KEY = "MUTEX_OPER_KEY";
   public static final String OBJ_PKID = "MUTEX_OBJ_ID";
   /**
    * Page-cache key for the entity id; releaseAndApplyIntent reads it, and removeIntentCache
    * clears it together with the object id and hyperlink keys.
    */
   public static final String HENTITY_ID = "HMUTEX_ENTITY_ID";
   public static final String HOBJ_PKID = "HMUTEX_OBJ_ID";
   public static final String HYPERLINK = "HYPERLINK";
   private static final String MUTEX_REQUIRE_ERROR = "MUTEX_REQUIRE_ERROR";
   private static final String BOS_FORM_CORE = "bos-form-core";
   /**
    * Prefix of the page-cache key that holds an intent key; the current pk value is appended, as
    * checkIntent and removeIntentCache do.
    */
   public static final String INTENT_KEY = "INTENTKEY_";
   private static String mobLockTimeOutMinute = System.getProperty("mutex.locktimeout.mob", "30");
   /**
    * Same value as the call source that the deprecated view-based overloads pass to MutexLockInfo.
    */
   public static final String MUTEX_CALL_SOURCE = "default";

   /**
    * Static helpers only; no instances.
    */
   private MutexHelper() {
   }

   @Deprecated
   public static boolean require(IFormView view, String entityId, Object pkId, String opKey, StringBuilder errMsg) {
      return require(view, entityId, pkId, opKey, false, errMsg);
   }

   @Deprecated
   public static boolean requireMutex4BillController(IFormView view, String entityId, Object pkId, String opKey, StringBuilder errMsg) {
      return requireMutex4BillController(view, entityId, pkId, opKey, true, errMsg);
   }

   @Deprecated
   public static boolean requireMutex4BillController(IFormView view, String entityId, Object pkId, String opKey, boolean isStrict, StringBuilder errMsg) {
      // Only the pk, entity, operation, strictness and the "default" call source are set; the two
      // null arguments stay unset.
      MutexLockInfo lockInfo = new MutexLockInfo(String.valueOf(pkId), (String)null, (String)null, entityId, opKey, isStrict, "default");
      // Mobile views are always downgraded to non-strict. Both branches report a failure as the
      // shorter "opened for viewing" tip from recordFailTip.
      if (view instanceof IMobileView) {
         lockInfo.setStrict(false);
         return requireMutex(view, lockInfo, errMsg, true);
      } else {
         return requireMutex(view, lockInfo, errMsg, true);
      }
   }

   public static boolean requireMutex4BillController(IFormView view, MutexLockInfo lockInfo, StringBuilder errMsg) {
      if (view instanceof IMobileView) {
         // Mutates the caller's lockInfo, so the caller sees strict turned off after a mobile
         // call.
         lockInfo.setStrict(false);
         return requireMutex(view, lockInfo, errMsg, true);
      } else {
         return requireMutex(view, lockInfo, errMsg, true);
      }
   }

   @Deprecated
   public static boolean require(IFormView view, String entityId, Object pkId, String opKey, boolean isStrict, StringBuilder errMsg) {
      MutexLockInfo lockInfo = new MutexLockInfo(String.valueOf(pkId), (String)null, (String)null, entityId, opKey, isStrict, "default");
      return requireMutex(view, lockInfo, errMsg, false);
   }

   public static boolean require(IFormView view, MutexLockInfo lockInfo, StringBuilder errMsg) {
      return requireMutex(view, lockInfo, errMsg, false);
   }

   /**
    * Only entity number, pk, operation key and strictness reach the view's mutex service; other
    * fields of lockInfo are not passed. The flag picks the message style: true gives
    * recordFailTip, false gives recordFailInfo.
    */
   private static boolean requireMutex(IFormView view, MutexLockInfo lockInfo, StringBuilder errMsg, boolean formBillController) {
      MutexResult result = getServiceBySafeModel(view).require(lockInfo.getEntityNumber(), lockInfo.getDataObjId(), lockInfo.getOperationKey(), lockInfo.isStrict());
      if (result.isSuccess()) {
         return true;
      } else {
         if (formBillController) {
            recordFailTip(errMsg, result.getLockInfo());
         } else {
            recordFailInfo(errMsg, result.getLockInfo());
         }

         return false;
      }
   }

   /**
    * Always throws: the cause is wrapped in a KDException with the MUTEX_REQUIRE_ERROR code and a
    * localized text that contains the cause's message.
    */
   private static void throwMutexCreateException(Exception e) {
      ErrorCode ec = new ErrorCode("MUTEX_REQUIRE_ERROR", String.format(ResManager.loadKDString("申请互斥锁出错;err:%s", "MutexHelper_0", "bos-form-core"), e.getMessage()));
      throw new KDException(e, ec, new Object[0]);
   }

   @Deprecated
   public static boolean require(String entityId, Object pkId, String opKey, boolean isStrict, StringBuilder errMsg) {
      // The view-less path passes a null call source, unlike the view overloads.
      MutexLockInfo lockInfo = new MutexLockInfo(String.valueOf(pkId), (String)null, (String)null, entityId, opKey, isStrict, (String)null);
      return require(lockInfo, errMsg);
   }

   /**
    * Locks only when the entity and operation belong to a network-control group. With no group it
    * returns true without locking anything. The group id is written into the caller's lockInfo
    * before the DataMutex request. An IOException from creating or closing the DataMutex becomes a
    * KDException.
    */
   public static boolean require(MutexLockInfo lockInfo, StringBuilder errMsg) {
      boolean isSuccess = true;
      String mutexGroupId = getMutexGroupId(lockInfo.getEntityNumber(), lockInfo.getOperationKey());
      if (StringUtils.isNotBlank(mutexGroupId)) {
         try {
            DataMutex dataMutex = DataMutex.create();
            // This try/catch/finally closes the DataMutex on every exit. If the body threw, a
            // failure in close is attached to that error as suppressed instead of replacing it.
            Throwable primaryError = null;

            try {
               lockInfo.setGroupId(mutexGroupId);
               isSuccess = dataMutex.require(lockInfo);
               if (!isSuccess) {
                  // Copies the current holder's details from the DataMutex so the message can name
                  // who holds the lock.
                  MutexInfo info = new MutexInfo();
                  info.setDataObjId(lockInfo.getDataObjId());
                  info.setOperationKey(lockInfo.getOperationKey());
                  Map<String, String> lockedInfo = dataMutex.getLockInfo();
                  if (lockedInfo != null && !lockedInfo.isEmpty()) {
                     try {
                        // A missing or non-numeric "userid" only logs and leaves the user id
                        // unset. recordFailInfo then omits the owner's name, and the owner can no
                        // longer match the current user.
                        info.setUserId(Long.parseLong((String)lockedInfo.get("userid")));
                     } catch (NumberFormatException parseError) {
                        log.error(String.format("FormMutex_error, locked userId is %s", lockedInfo.get("userid")));
                     }

                     info.setSessionId((String)lockedInfo.get("GLOBALSESSION"));
                     info.setClient((String)lockedInfo.get("client"));
                  }

                  recordFailInfo(errMsg, info);
               }
            } catch (Throwable ex) {
               primaryError = ex;
               throw ex;
            } finally {
               if (dataMutex != null) {
                  if (primaryError != null) {
                     try {
                        dataMutex.close();
                     } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                     }
                  } else {
                     dataMutex.close();
                  }
               }

            }
         } catch (IOException ioError) {
            throwMutexCreateException(ioError);
         }
      }

      return isSuccess;
   }

   @Deprecated
   public static boolean require(String entityId, Object pkId, String opKey, StringBuilder errMsg) {
      return require(entityId, pkId, opKey, false, errMsg);
   }

   /**
    * Does nothing for a null buffer. Without lock info or a data object id, only the generic
    * "object is locked" text is appended. Otherwise it appends the holder's name, if the user
    * record is in the cache, then a description of where the record is being edited, then a suffix
    * chosen by who holds the lock.
    */
   private static void recordFailInfo(StringBuilder errMsg, MutexInfo lockInfo) {
      if (errMsg != null) {
         if (lockInfo != null && StringUtils.isNotBlank(lockInfo.getDataObjId())) {
            // An unset user id gives the text "null" here, so the owner name is looked up only
            // when the user id is set.
            String userIdStr = String.valueOf(lockInfo.getUserId());
            lockInfo.getSessionId();
            String client = lockInfo.getClient();
            if (lockInfo.getUserId() != null) {
               MainEntityType dt = EntityMetadataCache.getDataEntityType("bos_user");
               long userId = Long.parseLong(userIdStr);
               // The name comes from the cached bos_user record only; no name is written if the
               // cache has no entry.
               Map<Object, DynamicObject> cacheUserObjs = BusinessDataReader.loadFromCache(new Object[]{userId}, dt);
               DynamicObject userObj = (DynamicObject)cacheUserObjs.get(userId);
               if (userObj != null) {
                  errMsg.append(userObj.getString("name")).append(" ");
               }
            }

            if (StringUtils.isNotBlank(client)) {
               errMsg.append(getClientDescription(client));
            } else {
               errMsg.append(ResManager.loadKDString("正在编辑该记录", "MutexHelper_1", "bos-form-core"));
            }

            // Holder is the current user. For "modify" the text suggests retrying or forcing the
            // other login out. For any other operation the whole buffer, including text the caller
            // put there, is replaced with the "already open in another tab" message.
            if (StringUtils.equals(userIdStr, RequestContext.get().getUserId())) {
               if (StringUtils.equals("modify", lockInfo.getOperationKey())) {
                  errMsg.append(ResManager.loadKDString("，请稍后再试或强制踢出另一个登录用户。", "MutexHelper_13", "bos-form-core"));
               } else {
                  errMsg.delete(0, errMsg.length());
                  errMsg.append(ResManager.loadKDString("当前单据已在其他页签中打开，如需继续操作，请关闭单据后重试，或重新登录后，再次尝试。", "MutexHelper_14", "bos-form-core"));
               }
            } else {
               errMsg.append(ResManager.loadKDString("，请稍后再试或联系系统管理员。", "MutexHelper_2", "bos-form-core"));
            }
         } else {
            errMsg.append(ResManager.loadKDString("该对象被锁定，请稍后再试，或联系系统管理员。", "MutexHelper_3", "bos-form-core"));
         }

      }
   }

   /**
    * Shorter tip used on the bill controller path: the holder's name, if cached, followed by "is
    * editing this record, opened for viewing", or without lock info just "object locked, opened
    * for viewing".
    */
   private static void recordFailTip(StringBuilder errMsg, MutexInfo lockInfo) {
      if (errMsg != null) {
         if (lockInfo != null) {
            String userIdStr = String.valueOf(lockInfo.getUserId());
            if (userIdStr != null) {
               MainEntityType dt = EntityMetadataCache.getDataEntityType("bos_user");
               long userId = Long.parseLong(userIdStr);
               Map<Object, DynamicObject> cacheUserObjs = BusinessDataReader.loadFromCache(new Object[]{userId}, dt);
               DynamicObject userObj = (DynamicObject)cacheUserObjs.get(userId);
               if (userObj != null) {
                  errMsg.append(userObj.getString("name")).append(" ");
               }
            }

            errMsg.append(ResManager.loadKDString("正在编辑该记录，当前以查看方式打开。", "MutexHelper_5", "bos-form-core"));
         } else {
            errMsg.append(ResManager.loadKDString("该对象被锁定，当前以查看方式打开。", "MutexHelper_6", "bos-form-core"));
         }

      }
   }

   /**
    * Releases through the view's mutex service, the same service that requireMutex used to
    * acquire.
    */
   public static boolean release(IFormView view) {
      IFormMutexService service = getServiceBySafeModel(view);
      MutexResult result = service.releaseMutex();
      return result.isSuccess();
   }

   /**
    * Returns true without doing anything unless all three keys are non-blank. The page-relation
    * entry is removed whatever the release returned, but only when the operation has a group,
    * because register stored the entry only in that case.
    */
   public static boolean release(String entityKey, String operKey, String objId) {
      boolean releaseRet = true;
      if (StringUtils.isNotBlank(entityKey) && StringUtils.isNotBlank(operKey) && StringUtils.isNotBlank(objId)) {
         try {
            DataMutex dataMutex = DataMutex.create();
            Throwable primaryError = null;

            try {
               releaseRet = dataMutex.release(objId, entityKey, operKey);
               String group = getMutexGroupId(entityKey, operKey);
               if (StringUtils.isNotBlank(group)) {
                  getCache().remove(getPageRelationKey(entityKey, group, objId));
               }
            } catch (Throwable ex) {
               primaryError = ex;
               throw ex;
            } finally {
               if (dataMutex != null) {
                  if (primaryError != null) {
                     try {
                        dataMutex.close();
                     } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                     }
                  } else {
                     dataMutex.close();
                  }
               }

            }
         } catch (IOException ioError) {
            // Create or close failures are reported with the object id in the message, under the
            // same error code as acquisition.
            ErrorCode ec = new ErrorCode("MUTEX_REQUIRE_ERROR", String.format(ResManager.loadKDString("释放数据对象[%1$s]互斥锁出错:%2$s。", "MutexHelper_8", "bos-form-core"), objId, ioError.getMessage()));
            throw new KDException(ioError, ec, new Object[0]);
         }
      }

      return releaseRet;
   }

   /**
    * "refresh" always maps to the fixed group "default_netctrl" without reading metadata. Other
    * operations are looked up in the entity's network-control configuration, and the result is
    * null when the operation is in no group. Example: with {"g1":[{operationKey:"save"}],
    * "g2":[{operationKey:"submit"}]}, "submit" gives "g2".
    */
   public static String getMutexGroupId(String entityId, String opKey) {
      if ("refresh".equals(opKey)) {
         return "default_netctrl";
      } else {
         String netGroupId = null;
         Map<String, List<Map<String, Object>>> netCtrlConf = EntityMetadataCache.getDataEntityNetCtrlOperate(entityId);
         if (netCtrlConf != null) {
            // groups are scanned in order; the first group containing the operation wins
            for (Map.Entry<String, List<Map<String, Object>>> entry : netCtrlConf.entrySet()) {
               if (netGroupId != null) {
                  break;
               }
               List<Map<String, Object>> operList = netCtrlConf.get(entry.getKey());
               for (Map<String, Object> oper : operList) {
                  String operKey = (String)oper.get("operationKey");
                  if (operKey.equals(opKey)) {
                     netGroupId = entry.getKey();
                     break;
                  }
               }
            }
         }

         return netGroupId;
      }
   }

   /**
    * Allows re-entry only when the lock's holder session is the current global session. No lock at
    * all gives false here, unlike enableReentrant.
    */
   public static boolean enableReentrant4ListViewOp(String entityId, Object pkId, String opKey, String pageId) {
      RequestContext rs = RequestContext.get();
      Map<String, String> info = null;

      try {
         DataMutex dataMutex = DataMutex.create();
         Throwable primaryError = null;

         try {
            info = dataMutex.getLockInfo(String.valueOf(pkId), getMutexGroupId(entityId, opKey), entityId);
         } catch (Throwable ex) {
            primaryError = ex;
            throw ex;
         } finally {
            if (dataMutex != null) {
               if (primaryError != null) {
                  try {
                     dataMutex.close();
                  } catch (Throwable closeError) {
                     primaryError.addSuppressed(closeError);
                  }
               } else {
                  dataMutex.close();
               }
            }

         }
      } catch (IOException ioError) {
         throwMutexCreateException(ioError);
      }

      if (info != null && !info.isEmpty()) {
         String lockSessionId = (String)info.get("GLOBALSESSION");
         if (rs.getGlobalSessionId().equals(lockSessionId)) {
            return true;
         }
      }

      return false;
   }

   /**
    * True when nobody holds the lock. Also true when the holder has the same user and client as
    * the current request but another global session, and that session has no web socket ids left.
    * Any other holder gives false.
    */
   public static boolean enableReentrant(String entityId, Object pkId, String opKey) {
      RequestContext rs = RequestContext.get();
      Map<String, String> info = null;

      try {
         DataMutex dataMutex = DataMutex.create();
         Throwable primaryError = null;

         try {
            info = dataMutex.getLockInfo(String.valueOf(pkId), getMutexGroupId(entityId, opKey), entityId);
         } catch (Throwable ex) {
            primaryError = ex;
            throw ex;
         } finally {
            if (dataMutex != null) {
               if (primaryError != null) {
                  try {
                     dataMutex.close();
                  } catch (Throwable closeError) {
                     primaryError.addSuppressed(closeError);
                  }
               } else {
                  dataMutex.close();
               }
            }

         }
      } catch (IOException ioError) {
         throwMutexCreateException(ioError);
      }

      if (info != null && !info.isEmpty()) {
         String lockUserId = (String)info.get("userid");
         String lockSessionId = (String)info.get("GLOBALSESSION");
         String lockClient = (String)info.get("client");
         // same user and client in another session that has no live web socket left
         if (rs.getUserId().equals(lockUserId) && !rs.getGlobalSessionId().equals(lockSessionId) && rs.getClient().equals(lockClient)) {
            List<String> wsList = WebSocketIdReader.getWebSocketIds(rs.getAccountId(), lockSessionId);
            if (wsList.isEmpty()) {
               return true;
            }
         }
      } else {
         return true;
      }

      return false;
   }

   /**
    * Cleans up a lock left behind by a closed browser session. It stops early if there is no lock,
    * if another user holds it, or if the holder session still has web sockets. Otherwise it
    * releases every operation listed in the lock's "opkey" value. It then closes the page recorded
    * by register for this operation, or ends the whole holding session when no page is recorded,
    * and finally releases the given operation.
    */
   public static void clearErrLockByWebSocket(String entityId, Object pkId, String opKey) {
      Map<String, String> info = null;

      try {
         DataMutex dataMutex = DataMutex.create();
         Throwable primaryError = null;

         try {
            String group = getMutexGroupId(entityId, opKey);
            info = dataMutex.getLockInfo(String.valueOf(pkId), group, entityId);
            if (info == null || info.isEmpty()) {
               // The early returns still pass through the finally block, so the DataMutex is
               // closed.
               return;
            }

            String lockSessionId = (String)info.get("GLOBALSESSION");
            String lockUserId = (String)info.get("userid");
            String lockOpkeySetString = (String)info.get("opkey");
            if (!RequestContext.get().getUserId().equals(lockUserId)) {
               return;
            }

            List<String> socketIds = WebSocketIdReader.getWebSocketIds(RequestContext.get().getAccountId(), lockSessionId);
            if (!socketIds.isEmpty()) {
               return;
            }

            if (StringUtils.isNotBlank(lockOpkeySetString)) {
               // "opkey" is a comma-separated list, for example "modify,submit", and each entry is
               // released separately.
               String[] opKeyArr = StringUtils.split(lockOpkeySetString, ",");
               for (String op : opKeyArr) {
                  dataMutex.release(String.valueOf(pkId), entityId, op);
               }
            }

            FormService formService = (FormService)ServiceFactory.getService(FormService.class);
            // The hash field is the operation key, matching the field that register writes.
            String pageId = (String)getCache().get(getPageRelationKey(entityId, group, pkId.toString()), opKey);
            if (pageId == null || pageId.length() <= 0) {
               log.info("sessionEnd: {}, userId: {}", lockSessionId, RequestContext.get().getCurrUserId());
               formService.sessionEnd(lockSessionId);
               dataMutex.release(String.valueOf(pkId), entityId, opKey);
               return;
            }

            log.info("releaseRootPage: {}", pageId);
            formService.releaseRootPage(pageId, false);
            dataMutex.release(String.valueOf(pkId), entityId, opKey);
         } catch (Throwable ex) {
            primaryError = ex;
            throw ex;
         } finally {
            if (dataMutex != null) {
               if (primaryError != null) {
                  try {
                     dataMutex.close();
                  } catch (Throwable closeError) {
                     primaryError.addSuppressed(closeError);
                  }
               } else {
                  dataMutex.close();
               }
            }

         }

      } catch (IOException ioError) {
         throwMutexCreateException(ioError);
      }
   }

   /**
    * "web" and any unrecognized client give the PC text, "mobile" gives the mobile text, and
    * "batch" or "MQ" give the background-task text.
    */
   private static String getClientDescription(String clientType) {
      if ("web".equals(clientType)) {
         return ResManager.loadKDString("正在PC端编辑该记录", "MutexHelper_10", "bos-form-core");
      } else if ("mobile".equals(clientType)) {
         return ResManager.loadKDString("正在移动端编辑该记录", "MutexHelper_11", "bos-form-core");
      } else {
         return !"batch".equals(clientType) && !"MQ".equals(clientType) ? ResManager.loadKDString("正在PC端编辑该记录", "MutexHelper_10", "bos-form-core") : ResManager.loadKDString("正在后台任务编辑该记录", "MutexHelper_12", "bos-form-core");
      }
   }

   public static String requireIntent(IFormView view, String entityId, Object pkId, StringBuilder errMsg) {
      // Returns the intent key produced by the view's mutex service.
      return getServiceBySafeModel(view).requireIntent(entityId, pkId).getIntentKey();
   }

   /**
    * Prefers the service registered on the view. Otherwise it builds
    * kd.bos.mvc.form.FormMutexService through its IFormView constructor. That instance is not
    * stored, so every call without a registered service creates a new one. Reflection failures
    * become a KDException.
    */
   private static IFormMutexService getServiceBySafeModel(IFormView view) {
      IFormMutexService service = (IFormMutexService)view.getService(IFormMutexService.class);
      if (service == null) {
         try {
            Class classType = TypesContainer.getOrRegister("kd.bos.mvc.form.FormMutexService");
            Constructor constructor = classType.getConstructor(IFormView.class);
            service = (IFormMutexService)constructor.newInstance(view);
         } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException ex) {
            throw new KDException("IFormMutexService not register");
         }
      }

      return service;
   }

   public static boolean releaseIntent(IFormView view, String intentKey, StringBuilder errMsg) {
      return getServiceBySafeModel(view).releaseIntent(intentKey).isSuccess();
   }

   public static boolean releaseAndApplyIntent(IFormView view, StringBuilder errMsg) {
      // Release runs with a null key, and its result is kept, but the re-acquire below runs
      // whether or not the release succeeded.
      boolean releaseIntent = releaseIntent(view, (String)null, errMsg);
      IPageCache pageCache = (IPageCache)view.getService(IPageCache.class);
      String entityId = pageCache.get("HMUTEX_ENTITY_ID");
      Object pkValue = view.getModel().getDataEntity().getPkValue();
      String requireIntent = null;
      // With a blank pk nothing is re-acquired, so the method returns false.
      if (StringUtils.isNotBlank(pkValue)) {
         requireIntent = requireIntent(view, entityId, String.valueOf(pkValue), new StringBuilder());
      }

      // True only when the release succeeded and a non-blank new intent key came back.
      return releaseIntent && StringUtils.isNotBlank(requireIntent);
   }

   /**
    * With no intent key cached for the current pk, the check passes and returns true. With a
    * cached key, it returns true only when the entity id and pk are non-blank and the DataMutex
    * confirms the intent still exists. A create or close IOException is logged and gives false.
    */
   public static boolean checkIntent(IFormView view) {
      try {
         DataMutex dataMutex = DataMutex.create();
         Throwable primaryError = null;

         boolean noIntentKey;
         try {
            String entityId = view.getEntityId();
            Object pkValue = view.getModel().getDataEntity().getPkValue();
            // For pk 1001 the cache key is "INTENTKEY_1001".
            String intentKey = (String)view.getPageCache().get("INTENTKEY_" + String.valueOf(pkValue));
            if (!StringUtils.isBlank(intentKey)) {
               return StringUtils.isNotBlank(entityId) && StringUtils.isNotBlank(pkValue) && StringUtils.isNotBlank(intentKey) ? dataMutex.checkIntentExist(entityId, String.valueOf(pkValue), intentKey) : false;
            }

            noIntentKey = true;
         } catch (Throwable ex) {
            primaryError = ex;
            throw ex;
         } finally {
            if (dataMutex != null) {
               if (primaryError != null) {
                  try {
                     dataMutex.close();
                  } catch (Throwable closeError) {
                     primaryError.addSuppressed(closeError);
                  }
               } else {
                  dataMutex.close();
               }
            }

         }

         return noIntentKey;
      } catch (IOException ioError) {
         log.error("检查意向锁是否存在出错,error: %s", ioError.getMessage());
         return false;
      }
   }

   /**
    * Joins entity key and timestamp with an underscore, for example ("ent", "123") gives
    * "ent_123".
    */
   public static String getIntentKey(String entityKey, String timestamp) {
      StringBuilder intentKey = new StringBuilder();
      intentKey.append(entityKey).append("_").append(timestamp);
      return intentKey.toString();
   }

   /**
    * Clears the intent-related page-cache entries. The pk comes from the current model, so it must
    * still be the pk the key was stored under.
    */
   public static void removeIntentCache(IFormView view) {
      IPageCache pageCache = (IPageCache)view.getService(IPageCache.class);
      pageCache.remove("HMUTEX_ENTITY_ID");
      pageCache.remove("HMUTEX_OBJ_ID");
      pageCache.remove("HYPERLINK");
      // The intent key is cached per pk, as checkIntent reads it.
      pageCache.remove("INTENTKEY_" + String.valueOf(view.getModel().getDataEntity().getPkValue()));
   }

   public static boolean isOpenIntentLocks() {
      boolean intentlocks = false;

      try {
         SystemParamService paramService = (SystemParamService)ServiceFactory.getService(SystemParamService.class);
         // Only a Boolean TRUE value turns intent locks on. Any other value, or an exception while
         // loading, leaves false, and the exception is logged.
         intentlocks = Boolean.TRUE.equals(paramService.loadPublicParameterFromCache("intentlocks"));
      } catch (Exception ex) {
         log.error("invoke isOpenIntentLocks error: %s", ex.getMessage());
      }

      return intentlocks;
   }

   /**
    * Created on first use by getCache and then shared by every static call.
    */
   private static DistributeSessionlessCache cache = null;

   private static DistributeSessionlessCache getCache() {
      if (cache != null) {
         return cache;
      } else {
         cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("mutexHelper_pageRelation", new DistributeCacheHAPolicy(true, true));
         return cache;
      }
   }

   // cache key linking a locked object to the page that last locked it
   private static String getPageRelationKey(String entityKey, String group, String objId) {
      String accountId = RequestContext.get().getAccountId();
      // Example: account "a1", entity "ent", group "g1", object "100" give
      // "a1_mutex_lastlockpage_ent_g1_100". The account prefix keeps tenants apart in the shared
      // cache.
      return accountId + "_mutex_lastlockpage_" + entityKey + "_" + group + "_" + objId;
   }

   /**
    * Resolves the operation's group, then registers; the group decides whether the page link is
    * stored.
    */
   public static void register(IFormView view, String mutexObjId, String mutexEntityKey, String mutexOperationKey) {
      String group = getMutexGroupId(mutexEntityKey, mutexOperationKey);
      register(view, mutexObjId, mutexEntityKey, mutexOperationKey, group);
   }

   private static void register(IFormView view, String mutexObjId, String mutexEntityKey, String mutexOperationKey, String group) {
      // Registration with AutoReleaseLock happens even when the operation has no group.
      AutoReleaseLock.create().register(mutexObjId, mutexEntityKey, mutexOperationKey);
      if (StringUtils.isNotBlank(group)) {
         // Stores the page id under the object's key, with the operation key as hash field.
         // release removes this entry, and clearErrLockByWebSocket reads it to find the page to
         // close.
         getCache().put(getPageRelationKey(mutexEntityKey, group, mutexObjId), mutexOperationKey, view.getPageId(), getPageRelationTimeOut());
      }

   }

   // timeout in seconds, configured in hours
   private static Integer getPageRelationTimeOut() {
      // Default 8 hours gives 8 * 60 * 60 = 28800 seconds. A non-numeric property throws
      // NumberFormatException.
      return Integer.parseInt(System.getProperty("mutex.maxkeeptime_h", "8")) * 60 * 60;
   }

   /**
    * SUBMIT checks bit 16 and AUDIT checks bit 32. Any other status passes at once. The key of the
    * first control found without the bit is logged.
    */
   public static boolean allFieldWithRequiredLock(IClientViewProxy clientViewProxy, List<Control> controls, BillOperationStatus lockType, MainEntityType mainType) {
      // lock bit of the status; other statuses need no check
      int lockValue;
      switch(lockType) {
      case SUBMIT:
         lockValue = 16;
         break;
      case AUDIT:
         lockValue = 32;
         break;
      default:
         lockValue = -1;
      }

      if (lockValue < 0) {
         return true;
      } else {
         Tuple<Boolean, String> lock = verifyLock(clientViewProxy, controls, lockValue, mainType);
         if (!lock.item1) {
            log.info("control without required lock, controlKey:{}, lockType:{}", lock.item2, lockType.getValue());
         }

         return lock.item1;
      }
   }

   @Deprecated
   public static boolean allFieldWithSubmitLock(IClientViewProxy clientViewProxy, List<Control> controls) {
      // With no entity type, every FieldEdit is checked, including those the alias filter in
      // verifyLock would skip.
      return allFieldWithRequiredLock(clientViewProxy, controls, BillOperationStatus.SUBMIT, (MainEntityType)null);
   }

   /**
    * Walks the controls depth-first and returns at the first control that fails, with its key. A
    * container that itself carries the bit skips all its children. An unlocked container is
    * checked through its items. Controls that are neither containers nor field edits are not
    * checked.
    */
   private static Tuple<Boolean, String> verifyLock(IClientViewProxy clientViewProxy, List<Control> controls, int lockValue, MainEntityType mainType) {
      Tuple<Boolean, String> result = new Tuple(true, (Object)null);

      for (Control ctl : controls) {
         if (ctl instanceof Container) {
            boolean isLocked = isRequiredLock(ctl, clientViewProxy, lockValue);
            if (isLocked) {
               continue;
            }

            result = verifyLock(clientViewProxy, ((Container)ctl).getItems(), lockValue, mainType);
         } else if (ctl instanceof FieldEdit) {
            FieldEdit fieldEdit = (FieldEdit)ctl;
            if (mainType != null) {
               DynamicProperty property = mainType.getProperty(fieldEdit.getFieldKey());
               // When an entity type is given, fields with no property or a blank alias are left
               // out of the check.
               if (property == null || StringUtils.isBlank(property.getAlias())) {
                  continue;
               }
            }

            boolean isLocked = isRequiredLock(ctl, clientViewProxy, lockValue);
            result = new Tuple(isLocked, ctl.getKey());
         }

         if (!result.item1) {
            return result;
         }
      }

      return result;
   }

   /**
    * Checks the lock bit in three sources. The control's own lock value passes if it has the bit.
    * Otherwise the client's "l" meta state passes if it has the bit. Otherwise "lockControl"
    * decides if present, and failing that the earlier result stands. A null control, or one with
    * no lock value and no client state, counts as locked.
    */
   private static boolean isRequiredLock(Control ctl, IClientViewProxy clientViewProxy, int lockValue) {
      if (ctl == null) {
         return true;
      } else {
         boolean result = true;
         Integer lock = ctl.getLockIntegerVal();
         if (!ObjectUtils.isEmpty(lock)) {
            // Example: lock 48 (16|32) with lockValue 16 gives 48 & 16 = 16, which passes. Lock 32
            // gives 0, so the client state is checked next.
            result = (lock & lockValue) == lockValue;
            if (result) {
               return true;
            }
         }

         Map<String, Object> controlMetaState = null;
         if (clientViewProxy != null) {
            controlMetaState = clientViewProxy.getControlMetaState(ctl.getKey());
         }

         if (controlMetaState != null && controlMetaState.containsKey("l")) {
            result = ((Integer)controlMetaState.get("l") & lockValue) == lockValue;
            if (result) {
               return true;
            }
         }

         if (controlMetaState != null && controlMetaState.containsKey("lockControl")) {
            // An explicit "lockControl" flag decides the result last. True means locked.
            result = (Boolean)controlMetaState.get("lockControl");
         }

         return result;
      }
   }
}
